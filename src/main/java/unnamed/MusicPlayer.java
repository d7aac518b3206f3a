/*
 * Plays one looping MIDI resource at a time through a MIDP media Player. play stops any current
 * player, loads the track for the id and starts it. stop deallocates and closes the player, then
 * clears the field.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{

	public Player player = null;

	private void loadTrack(int id)
	{
		if (player != null)
		{
			stop();
		}
		String resPath = null;
		switch (id)
		{
			case 1:
			{
				resPath = "/play.mid";
				break;
			}
			case 2:
			{
				resPath = "/fire.mid";
				break;
			}
		}
		// Ids other than 1 and 2 leave player null, so play returns without sound.
		if (resPath == null)
			return;
		try
		{
			InputStream in = MusicPlayer.class.getResourceAsStream(resPath);
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
		}
		catch (Exception e)
		{
		}
	}

	public final void play(int id)
	{
		if (player != null)
		{
			stop();
		}
		loadTrack(id);
		if (player == null)
			return;
		try
		{
			player.start();
		}
		catch (Exception e)
		{
		}
	}

	public final void stop()
	{
		if (player == null)
			return;
		player.deallocate();
		player.close();
		player = null;
		System.gc();
	}

}

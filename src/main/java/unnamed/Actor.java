/*
 * Reads an actor record from a stream: a skipped string, a bounds rectangle, a second rectangle
 * that is read and dropped, then a FrameSet. release clears both fields and frees the frame set's
 * images. A read error leaves the later fields null.
 */
package unnamed;

import java.io.DataInputStream;

public final class Actor
{

	public Rect bounds;
	public FrameSet frames;

	public Actor(DataInputStream in)
	{
		try
		{
			StreamUtil.readString(in);
			bounds = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			frames = new FrameSet(in);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same layout, but any piece of the frame set that uses image srcId uses dstId instead.
	 */
	public Actor(DataInputStream in, int srcId, int dstId)
	{
		try
		{
			StreamUtil.readString(in);
			bounds = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			frames = new FrameSet(in, srcId, dstId);
		}
		catch (Exception e)
		{
		}
	}

	public final void release()
	{
		bounds = null;
		frames.dispose();
		frames = null;
	}

}

/*
 * Reads a short count followed by that many four-short rectangles. A read error stops the filling
 * and leaves the later entries null.
 */
package unnamed;

import java.io.DataInputStream;

public final class RectList
{

	public Rect[] rects;
	public int count;

	public RectList(DataInputStream in)
	{
		readRects(in);
	}

	public final void clear()
	{
		rects = null;
	}

	private void readRects(DataInputStream in)
	{
		try
		{
			count = in.readShort();
			rects = new Rect[count];
			for (int i = 0; i < count; i++)
			{
				rects[i] = new Rect(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			}
		}
		catch (Exception e)
		{
		}
	}

}

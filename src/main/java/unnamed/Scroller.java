/*
 * Slides a menu image up from the bottom of the screen and back down, with a frame marking the
 * selected item. Mode 0 is hidden, 1 is sliding in, 2 is shown and accepts selection moves, and 3
 * is sliding out. Each draw call moves the menu by step and switches mode when it reaches the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Scroller
{

	public int y;
	public int mode;
	public int step = 2;
	public int limitY;
	public int itemCount = 4;
	public int selected;
	public int x;
	public Rect frame;

	public Scroller()
	{
		ImageManager.loadImage(Settings.mapMenuImage);
		frame = ImageManager.getFrameRect(Settings.mapMenuImage, 4);
		x = 0;
		y = Settings.screenHeight;
		mode = 0;
		// The resting top is where frame 4 of the menu image sits flush with the bottom of the
		// screen.
		limitY = Settings.screenHeight - frame.height;
		selected = 0;
	}

	public final void release()
	{
		frame = null;
		ImageManager.releaseImage(Settings.mapMenuImage);
	}

	/**
	 * Mode 3 has no case here, so y is kept and the slide out starts from wherever the menu
	 * currently is.
	 */
	public final void setMode(byte m)
	{
		mode = m;
		switch (mode)
		{
			case 1:
			{
				y = Settings.screenHeight;
				break;
			}
			case 2:
			{
				y = limitY;
				break;
			}
			case 0:
			{
				y = Settings.screenHeight;
				break;
			}
		}
	}

	public final void moveSelection(boolean up)
	{
		if (mode != 2)
			return;
		if (up)
		{
			selected--;
			if (selected < 0)
			{
				// The selection wraps around: moving up from 0 gives 3 when itemCount is 4.
				selected = itemCount - 1;
			}
		}
		else
		{
			selected++;
			if (selected >= itemCount)
			{
				selected = 0;
			}
		}
	}

	public final void draw(Graphics g)
	{
		switch (mode)
		{
			case 1:
			{
				y -= step;
				if (y <= limitY)
				{
					setMode((byte) 2);
				}
				break;
			}
			case 3:
			{
				y += step;
				if (y >= Settings.screenHeight)
				{
					setMode((byte) 0);
				}
				break;
			}
		}
		ImageManager.drawFrameAnchored(g, Settings.mapMenuImage, 4, x, y, 0);
		// The selected item's frame is drawn at that frame's own offset, added to y so it moves
		// with the slide.
		Rect inner = ImageManager.getFrameInfo(Settings.mapMenuImage, selected);
		ImageManager.drawFrameAnchored(g, Settings.mapMenuImage, selected, inner.x, y + inner.y, 0);
	}

}

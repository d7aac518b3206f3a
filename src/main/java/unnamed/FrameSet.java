/*
 * Builds a composite picture from pieces read off a stream. Construction reads the pieces, loads
 * every referenced image through ImageManager, and then computes the bounds from each piece's
 * frame size, in that order. dispose releases those images again. The draw methods place each
 * piece's frame by its offset, either shifted by a position or filtered against a clip rectangle.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A set of image pieces, each with an image id, a frame and an x/y offset. Bounds is the box
 * enclosing all of them.
 */
public final class FrameSet
{

	public byte[] imageIds;
	public byte[] frames;
	public byte[] flips;
	public byte[] palettes;
	public int pieceCount;
	public short[] xs;
	public short[] ys;
	public Rect bounds;

	public FrameSet(DataInputStream in)
	{
		readFrames(in);
		initFrames();
		computeBounds();
	}

	public FrameSet(DataInputStream in, int srcId, int dstId)
	{
		readFramesRemapped(in, srcId, dstId);
		initFrames();
		computeBounds();
	}

	/**
	 * Draws only the pieces whose frame area overlaps the clip rectangle, shifted so the clip's
	 * corner lands at 0,0. For example, a piece at 100,40 with the clip at 80,30 is drawn at
	 * 20,10.
	 */
	public final void drawClipped(Graphics g, int clipX, int clipY, int clipW, int clipH)
	{
		Rect f = null;
		for (int i = 0; i < pieceCount; i++)
		{
			f = ImageManager.getFrameRect(imageIds[i], frames[i]);
			if (MathUtil.intersects(
								   clipX, clipY, clipW, clipH,
								   xs[i], ys[i], f.width, f.height
					))
			{
				ImageManager.drawFrame(g, imageIds[i], frames[i], xs[i] - clipX, ys[i] - clipY, f.width, f.height, 0);
			}
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		Rect f = null;
		for (int i = 0; i < pieceCount; i++)
		{
			f = ImageManager.getFrameRect(imageIds[i], frames[i]);
			ImageManager.drawFrame(g, imageIds[i], frames[i], xs[i] + x, ys[i] + y, f.width, f.height, 0);
		}
	}

	/**
	 * Uses the same overlap test against the clip, but shifts positions by drawX and drawY instead
	 * of by the clip's corner.
	 */
	public final void drawClippedAt(Graphics g, int drawX, int drawY, int clipX, int clipY, int clipW, int clipH)
	{
		Rect f = null;
		for (int i = 0; i < pieceCount; i++)
		{
			f = ImageManager.getFrameRect(imageIds[i], frames[i]);
			if (MathUtil.intersects(
								   clipX, clipY, clipW, clipH,
								   xs[i], ys[i], f.width, f.height
					))
			{
				ImageManager.drawFrame(g, imageIds[i], frames[i], xs[i] - drawX, ys[i] - drawY, f.width, f.height, 0);
			}
		}
	}

	private void initFrames()
	{
		for (int i = 0; i < pieceCount; i++)
		{
			ImageManager.loadImage(imageIds[i]);
		}
	}

	private void releaseFrames()
	{
		for (int i = 0; i < pieceCount; i++)
		{
			ImageManager.releaseImage(imageIds[i]);
		}
	}

	private void computeBounds()
	{
		bounds = null;
		Rect f = null;
		for (int i = 0; i < pieceCount; i++)
		{
			f = ImageManager.getFrameRect(imageIds[i], frames[i]);
			if (bounds == null)
			{
				// Example: pieces at 0,0 and at -5,4, each 10x10. The edges become x -5, y 0,
				// right 10 and bottom 14, so the final rectangle is -5,0 with size 15x14.
				bounds = new Rect(xs[i], ys[i], xs[i] + f.width, ys[i] + f.height);
			}
			else
			{
				if (xs[i] < bounds.x) bounds.x = xs[i];
				if (ys[i] < bounds.y) bounds.y = ys[i];
				int right = xs[i] + f.width;
				if (right > bounds.width) bounds.width = right;
				int bottom = ys[i] + f.height;
				if (bottom > bounds.height) bounds.height = bottom;
			}
		}
		if (bounds == null)
		{
			// With no pieces, the bounds is an empty rectangle at 0,0 rather than null.
			bounds = new Rect();
		}
		else
		{
			// width and height held the right and bottom edges until here
			bounds.width -= bounds.x;
			bounds.height -= bounds.y;
		}
	}

	public final void dispose()
	{
		// Images are released before imageIds is cleared, because the release loop reads those
		// ids.
		releaseFrames();
		imageIds = null;
		frames = null;
		flips = null;
		palettes = null;
		xs = null;
		ys = null;
		bounds = null;
	}

	/**
	 * Each record is 9 bytes: image id, frame, flip, palette, one skipped byte, then x and y shorts. A
	 * read error leaves the remaining entries at zero.
	 */
	private void readFrames(DataInputStream in)
	{
		try
		{
			// A count of 0 gives empty arrays. A negative count throws when the arrays are
			// created; the exception is caught, every array stays null, and the loops in
			// initFrames and computeBounds then do nothing.
			pieceCount = in.readShort();
			imageIds = new byte[pieceCount];
			frames = new byte[pieceCount];
			flips = new byte[pieceCount];
			palettes = new byte[pieceCount];
			xs = new short[pieceCount];
			ys = new short[pieceCount];
			for (int i = 0; i < pieceCount; i++)
			{
				imageIds[i] = in.readByte();
				frames[i] = in.readByte();
				flips[i] = in.readByte();
				palettes[i] = in.readByte();

				in.readByte();
				xs[i] = in.readShort();
				ys[i] = in.readShort();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the same records as readFrames, except that an image id equal to srcId is stored as
	 * dstId. This lets one image stand in for another across the whole set.
	 */
	private void readFramesRemapped(DataInputStream in, int srcId, int dstId)
	{
		try
		{
			pieceCount = in.readShort();
			imageIds = new byte[pieceCount];
			frames = new byte[pieceCount];
			flips = new byte[pieceCount];
			palettes = new byte[pieceCount];
			xs = new short[pieceCount];
			ys = new short[pieceCount];
			for (int i = 0; i < pieceCount; i++)
			{
				imageIds[i] = in.readByte();
				if (imageIds[i] == srcId)
					imageIds[i] = (byte) dstId;
				frames[i] = in.readByte();
				flips[i] = in.readByte();
				palettes[i] = in.readByte();

				in.readByte();
				xs[i] = in.readShort();
				ys[i] = in.readShort();
			}
		}
		catch (Exception e)
		{
		}
	}

}

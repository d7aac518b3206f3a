/*
 * Keeps a table of images indexed by id. Each image is loaded on demand from /images/<id> together
 * with its frame table from /images/<id>d, and reference counts let releaseImage drop an image
 * once its count returns to zero. Constructing an instance reads the id count from /images/images
 * and sizes the shared static arrays; the static methods rely on that having run, and ids outside
 * 0..count-1 are treated as invalid. Drawing looks up the frame's source rectangle, shifts the
 * destination by the Graphics anchor, clips to the frame and draws the whole image offset so that
 * only that frame shows.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageManager
{
	private int[] indexes;
	public static Image[] images;
	/**
	 * Number of loadImage calls not yet matched by releaseImage, per id; at zero the slot is
	 * cleared.
	 */
	private static int[] refCounts;
	/**
	 * Frame rectangles and anchor points per id, created by loadFrames alongside the image.
	 */
	private static FrameSet2[] frameSets;
	/**
	 * Stays 0 until loadIndex reads it, and while it is 0 every id is invalid.
	 */
	private static int count;
	
	/**
	 * All the state loadIndex fills is static, so the methods keep working even if this instance
	 * is discarded.
	 */
	public ImageManager()
	{
		loadIndex();
	}
	
	/**
	 * Places the frame at (x, y) aligned by anchor, then cuts it to the area x, y, width, height.
	 */
	public static void drawFrame(Graphics graphics, int imageId, int frame, int x, int y, int width, int height, int anchor)
	{
		drawFrameFull(graphics, imageId, frame, x, y, width, height, 0, 0, anchor);
	}
	
	/**
	 * Draws a frame of image imageId inside the clip area (clipX, clipY, clipW, clipH), at offset
	 * (offsetX, offsetY) within it and aligned by anchor. Nothing is drawn when the frame lies
	 * outside the area.
	 */
	private static void drawFrameFull(Graphics g, int imageId, int frame, int clipX, int clipY, int clipW, int clipH, int offsetX, int offsetY, int anchor)
	{
		Image image;
		if((image = getImage(imageId)) == null)return;
		FrameSet2 fs = frameSets[imageId];
		Rect image_rect = fs.getRect(frame);
		if(image_rect == null)image_rect = new Rect(0, 0, image.getWidth(), image.getHeight());
		// An anchor of 0 means none was given and is treated as TOP|LEFT.
		if(anchor == 0)anchor = Graphics.TOP | Graphics.LEFT;
		// 垂直方向对齐：VCENTER | TOP | BOTTOM | BASELINE
		switch(anchor & 0x72)
		{
			
			case 2: // '\002'
				offsetY -= image_rect.height >> 1;
				break;
			
			case 32: // ' '
			case 64: // '@'
				offsetY -= image_rect.height;
				break;
		}
		// 水平方向对齐：HCENTER | LEFT | RIGHT
		switch(anchor & 0xd)
		{
			
			case 1: // '\001'
				offsetX -= image_rect.width >> 1;
				break;
			
			case 8: // '\b'
				offsetX -= image_rect.width;
				break;
		}
		Rect rect;
		// A null intersection means the placed frame misses the area; otherwise the clip is
		// narrowed to the overlap.
		if((rect = Rect.intersect(new Rect(clipX, clipY, clipW, clipH), new Rect(clipX + offsetX, clipY + offsetY, image_rect.width, image_rect.height))) == null)return;
		// The image is shifted left and up by the frame's source position, so the frame's corner
		// lands on the placed point. For example, a frame at source x 32 placed at x 100 draws the
		// image at x 68.
		int delta_x = clipX + offsetX - image_rect.x;
		int delta_y = clipY + offsetY - image_rect.y;
		g.setClip(rect.x, rect.y, rect.width, rect.height);
		drawImageAt(g, image, delta_x, delta_y, 0);
	}
	
	public static void drawFrameAnchored(Graphics g, int imageId, int frame, int x, int y, int anchor)
	{
		Image image;
		if((image = getImage(imageId)) == null)return;
		FrameSet2 fs = frameSets[imageId];
		Rect image_rect = fs.getRect(frame);
		if(image_rect == null)image_rect = new Rect(0, 0, image.getWidth(), image.getHeight());
		if(anchor == 0)anchor = Graphics.TOP | Graphics.LEFT;
		switch(anchor & 0x72)
		{
			
			case 2: // '\002'
				// For example, a 40x20 frame at (100, 50) with BOTTOM|HCENTER moves y to 30 and x
				// to 80, so it covers 80..119 by 30..49.
				y -= image_rect.height >> 1;
				break;
			
			case 32: // ' '
			case 64: // '@'
				y -= image_rect.height;
				break;
		}
		switch(anchor & 0xd)
		{
			
			case 1: // '\001'
				x -= image_rect.width >> 1;
				break;
			
			case 8: // '\b'
				x -= image_rect.width;
				break;
		}
		int delta_x = x - image_rect.x;
		int delta_y = y - image_rect.y;
		// The clip is replaced by the frame's rectangle, not intersected with any earlier clip, so
		// callers must reset it before drawing anything else.
		g.setClip(x, y, image_rect.width, image_rect.height);
		drawImageAt(g, image, delta_x, delta_y, 0);
	}
	
	private static void drawImageAt(Graphics graphics, Image image, int offset_x, int offset_y, int anchor)
	{
		graphics.drawImage(image, offset_x, offset_y, anchor);
	}
	/**
	 * Loads the image if needed so its frame table exists, taking no reference. When the frame has
	 * no entry, the full image bounds are returned; an image that cannot be loaded gives an empty
	 * rectangle.
	 */
	public static Rect getFrameRect(int image_index, int frame_num)
	{
		Image image;
		if((image = getImage(image_index)) == null)return new Rect();
		Rect image_rect;
		if((image_rect = frameSets[image_index].getRect(frame_num)) == null)image_rect = new Rect(0, 0, image.getWidth(), image.getHeight());
		return image_rect;
	}
	
	/**
	 * Unlike getFrameRect, this neither checks the id nor loads the image, so frameSets[imageId]
	 * must already exist.
	 */
	public static Rect getFrameInfo(int imageId, int frame)
	{
		return frameSets[imageId].getAnchor(frame);
	}
	
	/**
	 * Out-of-range ids give null, so the draw calls draw nothing. An image not yet loaded is read
	 * without taking a reference, which only loadImage does.
	 */
	private static Image getImage(int i)
	{
		if(isInvalidId(i))return null;
		if(images[i] == null)images[i] = loadFrames(i);
		return images[i];
		
	}
	/**
	 * Only the first reference loads the image; later calls just raise the count. An invalid id
	 * returns false and is not counted.
	 */
	public static boolean loadImage(int i)
	{
		if(isInvalidId(i))return false;
		if(refCounts[i] == 0)images[i] = loadFrames(i);
		refCounts[i]++;
		return true;
		
	}
	/**
	 * Returns null instead of throwing when Image.createImage fails, for example on a missing
	 * resource.
	 */
	public static Image createImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static boolean releaseImage(int i)
	{
		if(isInvalidId(i))return false;
		// Once the count reaches 0 or below, it is clamped to 0 and the image and frame table are
		// dropped. For example, a count of 1 goes to 0 and the slot is emptied, and an extra
		// release empties it again rather than going negative.
		refCounts[i]--;
		if(refCounts[i] <= 0)
		{
			images[i] = null;
			refCounts[i] = 0;
			if(frameSets[i] != null)frameSets[i].release();
			frameSets[i] = null;
			System.gc();
		}
		return true;
	}
	/**
	 * Clears every slot whatever its count, so a later loadImage starts again from a count of
	 * zero.
	 */
	public static void releaseAll()
	{
		int i;
		for(i = 0; i < count; i++)
		{
			if(refCounts[i] > 0 && frameSets[i] != null)frameSets[i].release();
			refCounts[i] = 0;
			images[i] = null;
			frameSets[i] = null;
		}
		System.gc();
		
	}
	
	private static boolean isInvalidId(int image_index)
	{
		if(image_index < 0 || image_index >= count)return true;
		else return false;
	}
	
	private static Image loadFrames(int imageIndex)
	{
		// For example, id 7 reads the image /images/7 and the frame table /images/7d.
		String image_res = (new StringBuffer("/images/")).append(imageIndex).toString();
		String frame_res = (new StringBuffer("/images/")).append(imageIndex).append("d").toString();
		Image image = null;
		DataInputStream dis;
		// Without a frame table resource the image itself is not loaded, and null is returned.
		if((dis = StreamUtil.openResource(frame_res)) == null)return null;
		try
		{
			image = Image.createImage(image_res);
			// Frame table layout: a short frame count, then for each frame four shorts passed to
			// addRect and two passed to addAnchor.
			short frameCount = dis.readShort();
			frameSets[imageIndex] = new FrameSet2(frameCount);
			int i = -1;
			while(++i < frameCount)
			{
				frameSets[imageIndex].addRect(i, dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
				frameSets[imageIndex].addAnchor(i, dis.readShort(), dis.readShort());
			}
			StreamUtil.closeStream(dis);
			return image;
		}
		catch(Exception ex1)
		{
			// On a read error the image created so far is still returned, with an empty frame
			// table if none was made, so it is drawn whole.
			StreamUtil.closeStream(dis);
			if(frameSets[imageIndex] == null)frameSets[imageIndex] = new FrameSet2(0);
			return image;
		}
	}
	
	private void loadIndex()
	{
		String path = "/images/images";
		DataInputStream dis = StreamUtil.openResource(path);
		try
		{
			// The index starts with a short count, followed by one short per id.
			count = dis.readShort();
			indexes = new int[count];
			images = new Image[count];
			refCounts = new int[count];
			frameSets = new FrameSet2[count];
			int i = -1;
			while(++i < count)
			{
				indexes[i] = dis.readShort();
			}
			StreamUtil.closeStream(dis);
		}
		catch(Exception e)
		{
			// If the count cannot be read, it stays 0 and every id is invalid; a failure after
			// that leaves the arrays sized but the index only partly filled.
			StreamUtil.closeStream(dis);
			return;
		}
	}
	public static final void drawOutlineOrFill(Graphics g, int x, int y, int width, int height, int color, boolean fill)
	{
		g.setClip(x, y, width, height);
		g.setColor(color);
		if(fill)
		{
			g.fillRect(x, y, width, height);
			return;
		}
		// drawRect covers width+1 by height+1 pixels, so the sizes are reduced by one to keep the
		// outline inside the clipped area.
		g.drawRect(x, y, width - 1, height - 1);
	}
	
	public static final void drawRectOutlineOrFill(Graphics g, Rect image_rect, int color, boolean fill)
	{
		g.setClip(image_rect.x, image_rect.y, image_rect.width, image_rect.height);
		g.setColor(color);
		if(fill)g.fillRect(image_rect.x, image_rect.y, image_rect.width, image_rect.height);
		else g.drawRect(image_rect.x, image_rect.y, image_rect.width - 1, image_rect.height - 1);
	}
	
	/**
	 * Fills with color1, draws two color2 outlines inset 1 and 4 pixels, then puts frames 0 to 3
	 * of image 19 on the four corners. It ends with the clip set to the last corner frame.
	 */
	public static final void drawBevelBox(Graphics g, int x, int y, int w, int h, int color1, int color2)
	{
		g.setClip(x, y, w, h);
		g.setColor(color1);
		g.fillRect(x, y, w, h);
		g.setColor(color2);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.drawRect(x + 4, y + 4, w - 9, h - 9);
		drawFrameAnchored(g, 19, 0, x, y, 0);
		drawFrameAnchored(g, 19, 1, (x + w), y, Graphics.TOP | Graphics.RIGHT);
		drawFrameAnchored(g, 19, 2, x, (y + h), Graphics.BOTTOM | Graphics.LEFT);
		drawFrameAnchored(g, 19, 3, (x + w), (y + h), Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	public static final void drawBox(Graphics g, int x, int y, int w, int h)
	{
		drawBevelBox(g, x, y, w, h, 0, 150702);
	}
	//绘制竖直方向的渐变条
	public static final void drawGradientBar(Graphics g, int x, int y, int width, int height, int color1, int color2)
	{
		// Draws height/2 bands, each 2 pixels tall, blending from color1 toward color2 in steps of
		// i/h. For example, height 10 gives 5 bands at fractions 0 to 4/5, so the last band stops
		// short of color2. An odd height leaves the bottom row unfilled, and a height below 2
		// draws nothing.
		int h = height / 2;
		int c2 = 0;
		int c1 = h;
		int r1 = color1 >> 16 & 255;
		int g1 = color1 >> 8 & 255;
		int b1 = color1 & 255;
		int r2 = color2 >> 16 & 255;
		int g2 = color2 >> 8 & 255;
		int b2 = color2 & 255;
		int i = 0;
		for(; i < c1; i++)
		{
			g.setColor(r1 + ((r2 - r1) * i) / h, g1 + ((g2 - g1) * i) / h, b1 + ((b2 - b1) * i) / h);
			g.fillRect(x, y + i * 2, width, 2);
		}
		
	}
	
}

/*
 * Holds up to 13 menu entries, each either a text line or, when its text is null, an image frame,
 * with a cursor that wraps. addItem adds to the summed height and the widest text width, then
 * recomputes the origin from the alignment, so the block stays in place as it grows. draw walks
 * the entries down from the origin, highlights the cursor entry with a gradient bar and advances
 * by the text or frame height plus spacing. The constructor takes a reference on image 19, and
 * release gives it back along with the images held by image entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu
{
	public String[] texts;
	public int[] imageIds;
	public int[] frameIds;
	public int[] selectedImageIds;
	public int[] selectedFrameIds;
	/**
	 * When set for the cursor entry, no highlight bar is drawn, and an image entry shows its
	 * selected image and frame instead.
	 */
	public boolean[] disabled;
	public byte[] types;
	public int count;
	public int spacing = 4;
	/**
	 * maxWidth is the widest label in smallFont; totalHeight adds fontHeight plus spacing for each
	 * addItem call.
	 */
	public int maxWidth, totalHeight;
	/**
	 * Graphics anchor bits that place the whole block on screen; values not listed fall back to
	 * TOP|LEFT (20).
	 */
	public int alignment;
	public int originX, originY;
	public int margin = 5;
	public int cursor;
	public int textColor = 0x1b4bc4;
	public boolean drawBackground = true;
	
	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
		switch(this.alignment)
		{
			case 20: // TOP | LEFT
				originX = margin;
				originY = margin;
				break;
			case 17: // TOP | HCENTER
				originX = Settings.halfWidth;
				originY = margin;
				break;
			
			case 24: // TOP | RIGHT
				originX = (Settings.screenWidth - margin);
				originY = margin;
				break;
			
			case 6: // VCENTER | LEFT
				originX = margin;
				// For example, with halfHeight 104 and totalHeight 60, originY becomes 74, so the
				// block is centred vertically.
				originY = (Settings.halfHeight - (totalHeight >> 1));
				break;
			case 10: // VCENTER | RIGHT
				originX = (Settings.screenWidth - margin);
				originY = (Settings.halfHeight - (totalHeight >> 1));
				break;
			case 36: // BOTTOM | LEFT
				originX = margin;
				originY = ((Settings.screenHeight - totalHeight) - margin);
				break;
			case 33: // BOTTOM | HCENTER
				originX = Settings.halfWidth;
				originY = ((Settings.screenHeight - totalHeight) - margin);
				break;
			case 40: // BOTTOM | RIGHT
				originX = (Settings.screenWidth - margin);
				originY = ((Settings.screenHeight - totalHeight) - margin);
				break;
			case 3: // VCENTER | HCENTER
				originX = Settings.halfWidth;
				originY = (Settings.halfHeight - (totalHeight >> 1));
				break;
			default:
				originX = (originY = margin);
				this.alignment = 20;
				break;
		}
	}
	
	public final boolean addItem(String label, byte type)
	{
		// Capacity is fixed at 13 by the arrays the constructor makes, so further items are
		// refused.
		if(count >= 13)return false;
		types[count] = type;
		texts[count] = label;
		disabled[count] = false;
		count++;
		totalHeight += Settings.fontHeight + spacing;
		int i;
		if((i = Settings.smallFont.stringWidth(label)) > maxWidth)maxWidth = i;
		// Re-run so that centred and bottom alignments take the new height into account.
		setAlignment(alignment);
		return true;
	}
	
	public final void moveUp()
	{
		cursor--;
		// With no entries, moveUp leaves the cursor at -1.
		if(cursor < 0)cursor = count - 1;
	}
	
	public final void moveDown()
	{
		cursor++;
		if(cursor >= count)cursor = 0;
	}
	
	/**
	 * Static, so it touches no menu state; it only sets the controller state to (13, 4).
	 */
	public static void confirmSelection()
	{
		GameController.setState((byte) 13, (byte) 4);
	}
	
	public final void release()
	{
		for(int i = 0; i < count; i++)
		{
			// For image entries, the entry's image is released, and the selected image is released
			// too when the entry is disabled.
			if(texts[i] == null)
			{
				if(disabled[i])ImageManager.releaseImage(selectedImageIds[i]);
				ImageManager.releaseImage(imageIds[i]);
			}
		}
		
		texts = null;
		types = null;
		imageIds = null;
		frameIds = null;
		selectedImageIds = null;
		selectedFrameIds = null;
		ImageManager.releaseImage(19);
	}
	
	public final void draw(Graphics g)
	{
		if(drawBackground)
		{
			ImageManager.drawBox(g, 0, 0, Settings.screenWidth, Settings.screenHeight);
		}
		// drawBox leaves the clip on a corner frame, so it is reset to the full screen before the
		// entries are drawn.
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		int x = originX;
		int y = originY;
		g.setFont(Settings.smallFont);
		int anchor;
		switch(alignment)
		{
			case 3:
			case 17:
			case 33:
				anchor = Graphics.TOP | Graphics.HCENTER;
				// x becomes the block's left edge for bars and image frames, while text is still
				// drawn at originX with the matching anchor. For example, originX 88 and maxWidth
				// 60 give x 58.
				x -= maxWidth >> 1;
				break;
			case 40:
			case 24:
			case 10:
				anchor = Graphics.TOP | Graphics.RIGHT;
				x -= maxWidth;
				break;
			case 36:
			case 20:
			case 6:
			default:
				anchor = Graphics.TOP | Graphics.LEFT;
				break;
		}
		for(int i = 0; i < count; i++)
		{
			if(cursor == i && !disabled[i])
			{
				g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
				if(texts[i] == null)
				{
					Rect rect = ImageManager.getFrameRect(imageIds[i], frameIds[i]);
					// The bar starts at the entry's y and spans maxWidth, matching the area the
					// entry occupies.
					ImageManager.drawGradientBar(g, x, y, maxWidth, rect.height, 16773120, 0xff0000);
				}
				else
				{
					ImageManager.drawGradientBar(g, x, y, maxWidth, Settings.smallFont.getHeight(), 16773120, 0xff0000);
				}
				
			}
			if(texts[i] == null)
			{
				if(disabled[i] && cursor == i)
				{
					ImageManager.drawFrameAnchored(g, selectedImageIds[i], selectedFrameIds[i], x, y, 0);
				}
				else
				{
					ImageManager.drawFrameAnchored(g, imageIds[i], frameIds[i], x, y, 0);
				}
				
				// The advance always uses the normal frame's height, even when the selected frame
				// was drawn.
				y += ImageManager.getFrameRect(imageIds[i], frameIds[i]).height + spacing;
			}
			else
			{
				g.setColor(textColor);
				g.drawString(texts[i], originX, y, anchor);
				y += Settings.smallFont.getHeight() + spacing;
			}
		}
		
	}
	
	/**
	 * 无参构造函数
	 */
	public OptionMenu()
	{
		texts = new String[13];
		types = new byte[13];
		frameIds = new int[13];
		imageIds = new int[13];
		selectedImageIds = new int[13];
		selectedFrameIds = new int[13];
		disabled = new boolean[13];
		count = 0;
		cursor = 0;
		// Image 19 supplies the corner frames that drawBox draws; release gives this reference
		// back.
		ImageManager.loadImage(19);
	}
}

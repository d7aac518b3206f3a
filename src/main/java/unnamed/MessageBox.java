/*
 * The bag is a fixed array of slots, where an empty slot is null. addItem fills the first free
 * slot, removeItem empties one, and the cursor moves over the slots with wrap-around. Each change
 * sets forceRedraw, and draw clears it. The constructor loads image 19, and dispose releases it
 * along with each good still held.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bag: a title over slots of goods, two to a row, and the slot under the cursor.
 */
public final class MessageBox
{

	public String title;
	public GoodsItem[] items;
	public Rect bounds;
	public int cursor;
	/**
	 * It starts true so the first paint draws the box.
	 */
	public boolean forceRedraw = true;

	public MessageBox(String title, int capacity, Rect r)
	{
		this.title = title;
		items = new GoodsItem[capacity];
		bounds = r;
		ImageManager.loadImage(19);
	}

	/**
	 * Puts the good in the first free slot and returns it, or -1 when the bag is full.
	 */
	public final int addItem(int id)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] == null)
			{
				items[i] = new GoodsItem(id);
				forceRedraw = true;
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first slot holding the id, so with duplicates the lower slot is found.
	 */
	public final int indexOf(int id)
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null && items[i].id == id)
				return i;
		}
		return -1;
	}

	public final boolean hasItem(int id)
	{
		return indexOf(id) >= 0;
	}

	public final boolean hasItems(int[] ids)
	{
		// A null list counts as held, just as an empty one does.
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			if (!hasItem(ids[i]))
				return false;
		}
		return true;
	}

	/**
	 * Null for an empty slot.
	 */
	public final GoodsItem getItem(int slot)
	{
		return items[slot];
	}

	public final void removeItem(int slot)
	{
		items[slot] = null;
		forceRedraw = true;
	}

	/**
	 * Puts the cursor on the given slot.
	 */
	public final void selectTab(byte slot)
	{
		cursor = slot;
		forceRedraw = true;
	}

	/**
	 * Moves the cursor by delta slots, wrapping at either end.
	 */
	public final void moveCursor(int delta)
	{
		// Adding the capacity keeps the left operand non-negative for any delta down to minus the
		// capacity. With 8 slots, cursor 1 and delta -2 give (1 - 2 + 8) % 8 = 7. A delta of ±2 is
		// one row, since there are two slots to a row.
		cursor = (cursor + delta + items.length) % items.length;
		forceRedraw = true;
	}

	public final void draw(Graphics g)
	{
		forceRedraw = false;
		ImageManager.drawBox(g, bounds.x, bounds.y, bounds.width, bounds.height);
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setFont(Settings.smallFont);
		g.setColor(0xffffff);
		g.drawString(title, Settings.halfWidth, bounds.y + 8, Graphics.HCENTER | Graphics.TOP);
		int w = (bounds.width - 20) >> 1;
		int h = Settings.fontHeight + 4;
		for (int i = 0; i < items.length; i++)
		{
			// Slot i sits in column i & 1 and row i >> 1, so slot 3 is in the right column of the
			// second row.
			int x = bounds.x + 10 + (i & 1) * w;
			int y = bounds.y + 12 + Settings.fontHeight + (i >> 1) * h;
			if (i == cursor)
			{
				ImageManager.drawGradientBar(g, x, y, w, h, 16773120, 0xff0000);
				// The clip goes back to the whole screen before the name is drawn over the bar.
				g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
			}
			g.setColor(0xffffff);
			g.drawString(items[i] == null ? "-" : items[i].name, x + 4, y + 2, 0);
		}
		g.drawString("确定", bounds.x + 8, bounds.y + bounds.height - 6, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", bounds.x + bounds.width - 8, bounds.y + bounds.height - 6, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final void dispose()
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null)
				items[i].release();
		}
		items = null;
		ImageManager.releaseImage(19);
	}

}

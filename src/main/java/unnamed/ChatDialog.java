/*
 * Loads chat text resources by number into a cache and shows one as a paged text box at the bottom
 * of the screen. loadChat must run before open for that number, because layoutChat reads the
 * cached EventCommand's name and splits it into lines by width. advance moves one page and reports
 * when the text is used up. draw paints an optional speaker tag, then the current page. Image 19
 * is loaded in the constructor and released in release.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ChatDialog
{

	public Rect box;
	public Hashtable chatCache;
	public int currentId;
	public EventCommand chat;
	public String[] lines;
	public int textX;
	public int textY;
	public int textWidth;
	public int visibleLines;
	public int lineCount;
	public int scrollPos;
	public int textColor;

	public ChatDialog()
	{
		currentId = -1;
		box = null;
		ImageManager.loadImage(19);
		chatCache = new Hashtable();
		lines = null;
		chat = null;
	}

	public final void release()
	{
		ImageManager.releaseImage(19);
		chatCache.clear();
		chatCache = null;
		lines = null;
		chat = null;
	}

	public final void loadChat(int num)
	{
		// The path is "/Chats/" plus the number, so 7 gives "/Chats/7". If the read fails, nothing
		// is cached.
		final String resPath = new StringBuffer("/Chats/").append(num).toString();
		DataInputStream in = StreamUtil.openResource(resPath);
		try
		{
			chatCache.put(new Integer(num), new EventCommand(StreamUtil.readString(in)));
		}
		catch (Exception e)
		{
		}
		StreamUtil.closeStream(in);
	}

	public final void unloadChat(int num)
	{
		chatCache.remove(new Integer(num));
	}

	public final EventCommand getChat(int num)
	{
		return (EventCommand) chatCache.get(new Integer(num));
	}

	private void layoutChat(int num, int x, int y, int width, int lines, int color)
	{
		// Reopening the same id keeps the layout and only rewinds to the first page.
		if (currentId == num)
		{
			scrollPos = 0;
			return;
		}
		box = null;
		currentId = num;
		chat = getChat(num);
		int w = width;
		int h = lines * Settings.fontHeight;
		// The extra 20 pixels give a 10-pixel margin above and below the text, matching the textX
		// and textY offsets.
		box = new Rect(x, y, w, h + 20);
		textX = x + 10;
		textY = y + 10;
		textWidth = w - 20;
		visibleLines = lines;
		scrollPos = 0;
		textColor = color;
		this.lines = StreamUtil.splitByWidth(Settings.smallFont, chat.name, textWidth);
		lineCount = this.lines.length;
	}

	public final void open(int num)
	{
		// The box is two lines tall and inset 5 pixels. With fontHeight 12 its top is screenHeight
		// minus 49, its height is 44, and so its bottom sits 5 pixels above the screen edge.
		layoutChat(num, 5, Settings.screenHeight - (Settings.fontHeight * 2) - 25, Settings.screenWidth - 10, 2, 0xffffff);
	}

	public final boolean advance()
	{
		// With 5 lines and 2 visible, scrollPos goes to 2, then 4, then 6, and only the last call
		// returns true.
		scrollPos += visibleLines;
		if (scrollPos >= lineCount)
		{
			return true;
		}
		return false;
	}

	public final void draw(Graphics g)
	{
		g.setFont(Settings.smallFont);
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		if (GameCanvas.speakerName != null)
		{
			Rect fr = ImageManager.getFrameRect(19, 0);
			int bgw = Settings.smallFont.stringWidth(GameCanvas.speakerName) + (fr.width << 1) + 20;
			int bgx = box.x;
			int bgy = box.y - 25 - Settings.fontHeight;
			ImageManager.drawBox(g, bgx, bgy, bgw, Settings.fontHeight + 20);
			g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
			g.setColor(0xffff00);
			// Anchor 17 is HCENTER | TOP, so the name is centred in its tag.
			g.drawString(GameCanvas.speakerName, bgx + (bgw >> 1), bgy + 10, 17);
		}
		ImageManager.drawBox(g, box.x, box.y, box.width, box.height);
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setColor(textColor);
		int curY = textY;
		for (int i = 0; i < visibleLines; i++)
		{
			if (i + scrollPos < lineCount)
			{
				g.drawString(lines[i + scrollPos], textX, curY - 1, 0);
			}
			curY += Settings.fontHeight;
		}
	}

}

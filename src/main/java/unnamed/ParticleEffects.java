package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Floating numbers over the battle: each rises for a few paints and goes. Kind 2 is a critical
 * hit, drawn in the large font.
 */
public final class ParticleEffects
{

	// each entry: value, x, y, kind, colour, age
	private Vector items = new Vector();

	public final void spawn(int value, int x, int y, int kind, int colour)
	{
		items.addElement(new int[] { value, x, y, kind, colour, 0 });
	}

	public final void draw(Graphics g)
	{
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		for (int i = items.size() - 1; i >= 0; i--)
		{
			int[] p = (int[]) items.elementAt(i);
			Font font = p[3] == 2 ? Settings.bigFont : Settings.smallFont;
			g.setFont(font);
			g.setColor(p[4]);
			g.drawString(String.valueOf(p[0]), p[1], p[2] - (p[5] << 1), Graphics.BOTTOM | Graphics.HCENTER);
			// twelve paints, about a second
			if (++p[5] > 12)
				items.removeElementAt(i);
		}
	}

	public final void clear()
	{
		items.removeAllElements();
	}

}

/*
 * A mutable rectangle of position and size. It has a copy helper and an intersection that returns
 * null when MathUtil.intersects finds no overlap.
 */
package unnamed;

public final class Rect
{

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect()
	{
		this.height = 0;
		this.width = 0;
		this.y = 0;
		this.x = 0;
	}

	public Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static final Rect copy(Rect src)
	{
		return new Rect(src.x, src.y, src.width, src.height);
	}

	public static final Rect intersect(Rect a, Rect b)
	{
		Rect out = null;
		if (MathUtil.intersects(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height))
		{
			int ox = MathUtil.max(a.x, b.x);
			int oy = MathUtil.max(a.y, b.y);
			// The overlap width is the nearer right edge minus the larger left edge. For example,
			// spans 0..10 and 6..20 give x 6 and width 4.
			int ow = MathUtil.min(a.x + a.width, b.x + b.width) - ox;
			int oh = MathUtil.min(a.y + a.height, b.y + b.height) - oy;
			out = new Rect(ox, oy, ow, oh);
		}
		return out;
	}

}

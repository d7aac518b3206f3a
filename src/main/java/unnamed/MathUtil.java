package unnamed;

import java.util.Random;

/**
 * Integer helpers for overlap tests, clamping, scaling and random numbers.
 */
public final class MathUtil
{

	private static Random random = new Random();

	/**
	 * True when the two rectangles share at least one pixel.
	 */
	public static boolean intersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
	{
		return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
	}

	public static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	public static int max(int a, int b)
	{
		return a > b ? a : b;
	}

	public static boolean hitTest(int x, int y, Rect r)
	{
		return x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height;
	}

	/**
	 * a * c / b: scale(cur, max, width, 100) gives a gauge width. The unit d is the scale the
	 * callers count in; the result does not depend on it.
	 */
	public static int scale(int a, int b, int c, int d)
	{
		return a * c / b;
	}

	/**
	 * A number from lo to hi, both included.
	 */
	public static int random(int lo, int hi)
	{
		return lo + Math.abs(random.nextInt() % (hi - lo + 1));
	}

}

package unnamed;

/**
 * The frame table of one image sheet: a rectangle and an anchor point for each frame.
 */
public final class FrameSet2
{

	private Rect[] rects;
	private Rect[] anchors;

	public FrameSet2(int count)
	{
		rects = new Rect[count];
		anchors = new Rect[count];
	}

	public final void addRect(int i, int x, int y, int w, int h)
	{
		rects[i] = new Rect(x, y, w, h);
	}

	public final void addAnchor(int i, int x, int y)
	{
		anchors[i] = new Rect(x, y, 0, 0);
	}

	/**
	 * Null when the sheet has no such frame.
	 */
	public final Rect getRect(int i)
	{
		if (rects == null || i < 0 || i >= rects.length)
			return null;
		return rects[i];
	}

	public final Rect getAnchor(int i)
	{
		if (anchors == null || i < 0 || i >= anchors.length)
			return null;
		return anchors[i];
	}

	public final void release()
	{
		rects = null;
		anchors = null;
	}

}

/*
 * A paged text panel. The constructors wrap the text to the width of textArea and count pages of
 * linesPerPage lines. drawPanel draws the box, the title, the current page, a "page/count"
 * indicator and the confirm or back labels chosen by buttonFlags. prevPage and nextPage wrap
 * around. Both constructors load image 19, which clear releases.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBox {

	public String  title, text;
	public Rect   bounds, textArea;
	public String[] lines;
	/**
	 * buttonFlags bit 1 shows the confirm label and bit 2 shows the back label.
	 */
	public int     page, pageCount, linesPerPage, textColor = 0xFFFFFF, padding = 5, buttonFlags = 0;
	/**
	 * Button side is fixed from softKeySide when the box is created.
	 */
	public boolean showFrame = true, buttonsOnLeft = Settings.softKeySide == 0;

	public final void addFlag(int flag) {
		this.buttonFlags |= flag;
	}

	/**
	 * True only when every bit of flag is set; hasFlag(0) is always true.
	 */
	private boolean hasFlag(int flag) {
		return flag == (this.buttonFlags & flag);
	}

	public TextBox(String title, String textPath, Rect r) {
		this.title = title;
		this.bounds = r;
		int padding2x = this.padding << 1;
		this.text = StreamUtil.readTextResource(textPath);
		// The title row sits above textArea and the page indicator below it. For example, r =
		// (0,0,200,160) with padding 5 and fontHeight 12 gives textArea x 5, y 22, width 190 and
		// height 160 - 20 - 24 = 116.
		this.textArea = new Rect(r.x + this.padding, (r.y + padding2x) + Settings.fontHeight, r.width - padding2x, (r.height - (padding2x << 1)) - (Settings.fontHeight << 1));
		this.lines = StreamUtil.splitByWidth(Settings.smallFont, this.text, this.textArea.width);
		this.page = 0;
		// textArea must be at least one small-font line tall; otherwise linesPerPage is 0 and the
		// division below throws ArithmeticException.
		this.linesPerPage = this.textArea.height / Settings.smallFont.getHeight();
		// This rounds up: 25 lines at 9 per page give 2 full pages plus 1 partial page, 3 in
		// total.
		this.pageCount = this.lines.length / this.linesPerPage;
		if (this.lines.length % this.linesPerPage != 0) {
			this.pageCount++;
		}

		ImageManager.loadImage(19);
	}

	/**
	 * The padding argument shapes textArea only. The padding field stays 5, so drawPanel still
	 * places the title and labels 5 pixels in.
	 */
	public TextBox(String title, String text, Rect r, int padding) {
		this.title = title;
		this.bounds = r;
		this.text = text;
		int padding2x = padding << 1;
		this.textArea = new Rect(r.x + padding, (r.y + padding2x) + Settings.fontHeight, r.width - padding2x, (r.height - (padding2x << 1)) - (Settings.fontHeight << 1));
		this.lines = StreamUtil.splitByWidth(Settings.smallFont, this.text, this.textArea.width);
		this.page = 0;
		this.linesPerPage = this.textArea.height / Settings.smallFont.getHeight();
		this.pageCount = this.lines.length / this.linesPerPage;
		if (this.lines.length % this.linesPerPage != 0) {
			this.pageCount++;
		}

		ImageManager.loadImage(19);
	}

	public final void clear() {
		this.text = null;
		this.lines = null;
		this.bounds = null;
		this.title = null;
		this.textArea = null;
		ImageManager.releaseImage(19);
	}

	public final void drawPanel(Graphics g) {
		if (this.showFrame) {
			ImageManager.drawOutlineOrFill(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, 0x000000, true);
		}
		g.setFont(Settings.smallFont);
		g.setClip(0,0,Settings.screenWidth,Settings.screenHeight);
		ImageManager.drawBox(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
		g.setClip(0,0,Settings.screenWidth,Settings.screenHeight);
		g.setColor(this.textColor);
		if (this.title != null) {
			g.drawString(this.title, Settings.halfWidth, this.bounds.y + this.padding, Graphics.HCENTER | Graphics.TOP);
		}
		for (int i = 0; i < this.linesPerPage && (this.page * this.linesPerPage) + i < this.lines.length; i++) {
			g.drawString(this.lines[i + (this.page * this.linesPerPage)], this.textArea.x, this.textArea.y + (Settings.smallFont.getHeight() * i), 0);
		}
		g.drawString(new StringBuffer(String.valueOf(this.page + 1)).append("/").append(this.pageCount).toString(), Settings.halfWidth, this.textArea.y + this.textArea.height, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setColor(0xFFFFFF);
		// Confirm goes on the buttonsOnLeft side and back goes on the opposite side.
		if (hasFlag(1)) {
			if (this.buttonsOnLeft) {
				g.drawString("确定", this.bounds.x + this.padding, (this.bounds.y + this.bounds.height) - this.padding, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.drawString("确定", (this.bounds.x + this.bounds.width) - this.padding, (this.bounds.y + this.bounds.height) - this.padding, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		if (hasFlag(2)) {
			if (this.buttonsOnLeft) {
				g.drawString("返回", (this.bounds.x + this.bounds.width) - this.padding, (this.bounds.y + this.bounds.height) - this.padding, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				g.drawString("返回", this.bounds.x + this.padding, (this.bounds.y + this.bounds.height) - this.padding, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

	/**
	 * Moving back from the first page wraps to pageCount - 1.
	 */
	public final void prevPage() {
		this.page--;
		if (this.page < 0) {
			this.page = this.pageCount - 1;
		}
	}

	/**
	 * Moving past the last page wraps to page 0.
	 */
	public final void nextPage() {
		this.page++;
		if (this.page >= this.pageCount) {
			this.page = 0;
		}
	}
}

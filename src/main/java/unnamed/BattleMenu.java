/*
 * Holds a four-entry battle menu whose selection wraps around. The constructor takes a reference
 * on image 22, and release gives it back. draw shows the selected entry above the centre and its
 * neighbours to the left, right and below, then writes the selected label in a boxed bar at the
 * top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗菜单类，处理战斗中的攻击、魔法、包裹、撤退等选项
 * 提供导航、显示和交互功能
 */
public final class BattleMenu
{
	public String[] labels = new String[]
	{
		"攻击", "魔法", "包裹", "撤退"
	};
	public int selected = 0;
	
	/**
	 * Each instance should be paired with one release call, which lowers image 22's reference
	 * count again.
	 */
	public BattleMenu()
	{
		ImageManager.loadImage(22);
	}
	
	/**
	 * 释放菜单资源
	 */
	public final void release()
	{
		labels = null;
		ImageManager.releaseImage(22);
	}
	
	/**
	 * 移动选择项
	 * @param forward true为索引加一，false为索引减一
	 */
	public final void moveSelection(boolean forward)
	{
		selected = stepIndex(forward, selected);
	}
	
	/**
	 * 计算索引移动后的位置（循环）
	 * @param forward 移动方向
	 * @param currentIndex 当前索引
	 * @return 新的索引位置
	 */
	private static int stepIndex(boolean forward, int currentIndex)
	{
		if(!forward)
		{
			// Steps wrap within the four labels: stepping back from 0 gives 3, and stepping
			// forward from 3 gives 0.
			if(--currentIndex < 0)currentIndex = 3;
		}
		else if(++currentIndex >= 4)
		{
			currentIndex = 0;
		}
		return currentIndex;
	}
	
	/**
	 * 绘制战斗菜单
	 * @param g 图形上下文
	 */
	public final void draw(Graphics g)
	{
		// Even frames (2*i) show an entry as selected and odd frames (2*i+1) show it unselected.
		// With selected 1, the top shows frame 2, the left shows frame 1 (index 0), the right
		// shows frame 5 (index 2) and the bottom shows frame 7 (index 3).
		ImageManager.drawFrameAnchored(g, 22, selected << 1, Settings.halfWidth, Settings.halfHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
		ImageManager.drawFrameAnchored(g, 22, (stepIndex(false, selected) << 1) + 1, (Settings.halfWidth - 20), Settings.halfHeight, Graphics.VCENTER | Graphics.RIGHT);
		ImageManager.drawFrameAnchored(g, 22, (stepIndex(true, selected) << 1) + 1, (Settings.halfWidth + 20), Settings.halfHeight, Graphics.VCENTER | Graphics.LEFT);
		ImageManager.drawFrameAnchored(g, 22, (stepIndex(true, stepIndex(true, selected)) << 1) + 1, Settings.halfWidth, (Settings.halfHeight + 5), Graphics.TOP | Graphics.HCENTER);
		ImageManager.drawBox(g, 0, 0, Settings.screenWidth, Settings.fontHeight + 20);
		// drawBox ends by clipping to a corner frame, so the clip is reset to the full screen
		// before the label is drawn.
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setColor(16777215);
		g.drawString(labels[selected], Settings.halfWidth, 10, Graphics.TOP | Graphics.HCENTER);
	}
}

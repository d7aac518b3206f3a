package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hit effects of a battle over one sheet: the player's on the foe it strikes and the foes'
 * on the player. Effect n is three frames of the sheet from (n - 25) * 3, shown two paints each.
 */
public final class ItemList
{

	public int imageId;
	public int playerEffect, enemyEffect;
	public int playerStep, enemyStep;
	public boolean playerEffectDone, enemyEffectDone;

	public ItemList(int imageId)
	{
		this.imageId = imageId;
		ImageManager.loadImage(imageId);
	}

	public final void setPlayerEffect(byte id)
	{
		playerEffect = id;
		resetPlayerEffect(0);
	}

	public final void setEnemyEffect(byte id)
	{
		enemyEffect = id;
		resetEnemyEffect(0);
	}

	public final void resetPlayerEffect(int step)
	{
		playerStep = step;
		playerEffectDone = false;
	}

	public final void resetEnemyEffect(int step)
	{
		enemyStep = step;
		enemyEffectDone = false;
	}

	public final void drawPlayerEffect(Graphics g, int x, int y)
	{
		playerEffectDone = drawEffect(g, playerEffect, playerStep++, x, y);
	}

	public final void drawEnemyEffect(Graphics g, int x, int y)
	{
		enemyEffectDone = drawEffect(g, enemyEffect, enemyStep++, x, y);
	}

	/**
	 * True once the effect has shown all its frames.
	 */
	private boolean drawEffect(Graphics g, int effect, int step, int x, int y)
	{
		if (step >= 6)
			return true;
		ImageManager.drawFrameAnchored(g, imageId, (effect - 25) * 3 + (step >> 1), x, y, Graphics.BOTTOM | Graphics.HCENTER);
		return false;
	}

}

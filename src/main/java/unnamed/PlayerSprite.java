package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A figure on a map or in a battle, read from "/sprites/<type>": its name, its sheet, its stats by
 * role id and its actions. Type 0 is the player, whose values are GameCanvas.stats.
 */
public final class PlayerSprite
{

	public int type, posX, posY, facing, imageId;
	public TileMap map;
	public boolean critical;
	public Animation animation;
	// info is the same record, read for its names
	public Attributes attributes, info;
	private byte[] actionIds;
	private byte[][] actionFrames, actionTicks;

	/**
	 * Reads a name, the sheet's image id, a short count of (role byte, value short) pairs and a
	 * byte count of actions, each an id, a frame count and (frame, paints) byte pairs.
	 */
	public PlayerSprite(int type, int x, int y, int facing)
	{
		this.type = type;
		posX = x;
		posY = y;
		this.facing = facing;
		attributes = info = new Attributes();
		attributes.base = new int[Roles.roleCount];
		DataInputStream in = StreamUtil.openResource("/sprites/" + type);
		try
		{
			attributes.names = new String[] { StreamUtil.readString(in) };
			imageId = in.readByte();
			int n = in.readShort();
			for (int i = 0; i < n; i++)
			{
				int at = Roles.indexOfRole(in.readByte());
				short value = in.readShort();
				if (at >= 0)
					attributes.base[at] = value;
			}
			n = in.readByte();
			actionIds = new byte[n];
			actionFrames = new byte[n][];
			actionTicks = new byte[n][];
			for (int i = 0; i < n; i++)
			{
				actionIds[i] = in.readByte();
				int frames = in.readByte();
				actionFrames[i] = new byte[frames];
				actionTicks[i] = new byte[frames];
				for (int j = 0; j < frames; j++)
				{
					actionFrames[i][j] = in.readByte();
					actionTicks[i][j] = in.readByte();
				}
			}
		}
		catch (Exception e)
		{
		}
		StreamUtil.closeStream(in);
		if (type == 0)
		{
			// the player's sprite data fills the kept stats only while there are none
			if (GameCanvas.stats == null)
				GameCanvas.stats = copy(attributes.base);
			attributes.values = GameCanvas.stats;
		}
		else
			attributes.values = copy(attributes.base);
		ImageManager.loadImage(imageId);
		animation = new Animation();
		animation.setAction((byte) facing);
	}

	/**
	 * The battle's player: the stage it stands on draws no differently.
	 */
	public PlayerSprite(int type, int x, int y, int facing, int stage)
	{
		this(type, x, y, facing);
	}

	private static int[] copy(int[] a)
	{
		int[] b = new int[a.length];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	/**
	 * The value of a role; for the player the goods worn add their values.
	 */
	public final int getAttribute(byte role)
	{
		int value = attributes.getValue(role);
		if (type == 0 && GameCanvas.goods != null)
		{
			for (int i = 0; i < GameCanvas.goods.length; i++)
			{
				if (GameCanvas.goods[i] != null)
					value += GameCanvas.goods[i].valueFor(role);
			}
		}
		return value;
	}

	public final int getMaxValue(byte role)
	{
		return attributes.getValue(role);
	}

	/**
	 * Attack (6) against half the other's defence (9), a little luck, and one hit in ten critical
	 * at double damage. At least 1.
	 */
	public final int damageAgainst(PlayerSprite other)
	{
		critical = MathUtil.random(0, 99) < 10;
		int damage = getAttribute((byte) 6) - (other.getAttribute((byte) 9) >> 1) + MathUtil.random(0, 2);
		if (damage < 1)
			damage = 1;
		if (critical)
			damage <<= 1;
		return damage;
	}

	/**
	 * Spends experience (14) on levels while it reaches the next level's need (15). Each level
	 * raises the maxima and fight values and refills HP and MP. True if a level was gained.
	 */
	public final boolean levelUp()
	{
		boolean up = false;
		int need;
		while ((need = attributes.getValue((byte) 15)) > 0 && attributes.getValue((byte) 14) >= need)
		{
			attributes.add((byte) 14, -need);
			attributes.setValue((byte) 15, need * 3 / 2);
			attributes.add((byte) 1, 1);
			attributes.add((byte) 3, 20);
			attributes.add((byte) 5, 5);
			attributes.add((byte) 6, 3);
			attributes.add((byte) 9, 2);
			attributes.setValue((byte) 2, attributes.getValue((byte) 3));
			attributes.setValue((byte) 4, attributes.getValue((byte) 5));
			up = true;
		}
		return up;
	}

	/**
	 * Draws the current frame with the feet at the sprite's place less (x, y).
	 */
	public final void draw(Graphics g, int x, int y)
	{
		animation.advance();
		Rect b = animation.getBounds();
		ImageManager.drawFrameAnchored(g, imageId, animation.frame(), posX - x + b.x, posY - y + b.y, 0);
	}

	public final void release()
	{
		ImageManager.releaseImage(imageId);
	}

	public final void dispose()
	{
		release();
		map = null;
	}

	/**
	 * The stats by role position.
	 */
	public static final class Attributes
	{
		public int[] values, base;
		public String[] names;

		public final int getValue(byte role)
		{
			int at = Roles.indexOfRole(role);
			return at < 0 ? 0 : values[at];
		}

		public final void setValue(byte role, int value)
		{
			int at = Roles.indexOfRole(role);
			if (at >= 0)
				values[at] = value;
		}

		public final void add(byte role, int value)
		{
			setValue(role, getValue(role) + value);
		}

		public final int valueAt(int at)
		{
			return values[at];
		}

		/**
		 * Back to the sprite data's values, in the same array.
		 */
		public final void reset()
		{
			System.arraycopy(base, 0, values, 0, values.length);
		}

		public final String getName(byte i)
		{
			return names[i];
		}
	}

	/**
	 * Plays one action: its frames in turn, once or looping; a queued action follows the end.
	 */
	public final class Animation
	{
		public int action, step, ticks, queued = -1;
		public boolean finished, looping;
		private byte[] frames = { 0 }, times = { 1 };

		public final void setAction(byte a)
		{
			action = a;
			frames = new byte[] { 0 };
			times = new byte[] { 1 };
			for (int i = 0; actionIds != null && i < actionIds.length; i++)
			{
				if (actionIds[i] == a && actionFrames[i].length > 0)
				{
					frames = actionFrames[i];
					times = actionTicks[i];
				}
			}
			step = 0;
			ticks = 0;
			finished = false;
			looping = false;
			queued = -1;
		}

		public final void queueAction(byte a)
		{
			queued = a;
		}

		final void advance()
		{
			if (finished || ++ticks < times[step])
				return;
			ticks = 0;
			if (++step < frames.length)
				return;
			if (looping)
			{
				step = 0;
				return;
			}
			step = frames.length - 1;
			finished = true;
			if (queued >= 0)
				setAction((byte) queued);
		}

		final int frame()
		{
			return frames[step];
		}

		/**
		 * The current frame's box relative to the feet, from the sheet's anchor.
		 */
		public final Rect getBounds()
		{
			Rect r = ImageManager.getFrameRect(imageId, frame());
			Rect a = ImageManager.getFrameInfo(imageId, frame());
			return new Rect(a.x, a.y, r.width, r.height);
		}
	}

}

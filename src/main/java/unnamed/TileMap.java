package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One map, read from "/maps/<id>": a name, the tile size and the size in tiles, the ground layer
 * and the layer drawn over the figures, the blocked areas, the zones (entry points, exits and
 * encounter areas), the objects (type 1: the task targets, flag A their target id) and the actors
 * (named pieces whose bounds block the way). Everything is placed in map pixels.
 */
public final class TileMap
{

	public int id;
	public String name;
	public int tileWidth, tileHeight, width, height;
	public int cameraX, cameraY;
	public FrameSet ground, overlay;
	public RectList blocks;
	public Zones zones, objects;
	public Actor[] actors = new Actor[0];

	public TileMap(String path, int id)
	{
		this.id = id;
		DataInputStream in = StreamUtil.openResource(path);
		try
		{
			name = StreamUtil.readString(in);
			tileWidth = in.readShort();
			tileHeight = in.readShort();
			width = in.readShort() * tileWidth;
			height = in.readShort() * tileHeight;
			ground = new FrameSet(in);
			overlay = new FrameSet(in);
			blocks = new RectList(in);
			zones = new Zones(in);
			objects = new Zones(in);
			actors = new Actor[in.readShort()];
			for (int i = 0; i < actors.length; i++)
			{
				actors[i] = new Actor(in);
			}
		}
		catch (Exception e)
		{
		}
		StreamUtil.closeStream(in);
	}

	/**
	 * Stores the entry tile that the save keeps, row first as its callers pass it.
	 */
	public final void setSpawn(int a, int b)
	{
		GameController.spawnY = a;
		GameController.spawnX = b;
	}

	/**
	 * Makes this the current map and puts the camera on the player.
	 */
	public final void enter()
	{
		GameController.mapId = id;
		PlayerSprite actor = GameCanvas.instance.actor;
		if (actor != null)
			follow(actor.posX, actor.posY);
	}

	/**
	 * Centres the camera on (x, y) without leaving the map.
	 */
	public final void follow(int x, int y)
	{
		cameraX = MathUtil.max(0, MathUtil.min(x - Settings.halfWidth, width - Settings.screenWidth));
		cameraY = MathUtil.max(0, MathUtil.min(y - Settings.halfHeight, height - Settings.screenHeight));
	}

	/**
	 * True when the area leaves the map or meets a blocked area or an actor.
	 */
	public final boolean blocked(int x, int y, int w, int h)
	{
		if (x < 0 || y < 0 || x + w > width || y + h > height)
			return true;
		for (int i = 0; i < blocks.count; i++)
		{
			Rect r = blocks.rects[i];
			if (MathUtil.intersects(r.x, r.y, r.width, r.height, x, y, w, h))
				return true;
		}
		for (int i = 0; i < actors.length; i++)
		{
			Rect r = actors[i].bounds;
			if (MathUtil.intersects(r.x, r.y, r.width, r.height, x, y, w, h))
				return true;
		}
		return false;
	}

	public final void draw(Graphics g)
	{
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
		ground.drawClipped(g, cameraX, cameraY, Settings.screenWidth, Settings.screenHeight);
		for (int i = 0; i < actors.length; i++)
		{
			actors[i].frames.drawClipped(g, cameraX, cameraY, Settings.screenWidth, Settings.screenHeight);
		}
	}

	public final void drawOverlay(Graphics g)
	{
		overlay.drawClipped(g, cameraX, cameraY, Settings.screenWidth, Settings.screenHeight);
	}

	public final void drawShadow(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setColor(0x202020);
		g.fillRect(x - cameraX, y - cameraY, w, h);
	}

	public final void dispose()
	{
		ground.dispose();
		overlay.dispose();
		for (int i = 0; i < actors.length; i++)
		{
			actors[i].release();
		}
		blocks.clear();
		zones.clear();
		objects.clear();
	}

}

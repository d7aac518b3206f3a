package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import ZalteMex.GameLet;

/**
 * Joins the MIDlet and the canvas and runs the game thread. It holds the screen being loaded and
 * the screen painted: one step every 80 ms runs GameFlow's loaders while a loading screen is
 * painted, else handles the painted screen, then repaints.
 */
public final class GameController implements Runnable
{

	public static GameController instance;
	// the screen being loaded, the one painted, and the pair kept for restore
	private static byte loading, painted, keptLoading, keptPainted;
	public static boolean fullRedraw, defeated, useEntryPoint;
	// encounter: -1 random foes, n >= 0 the foe Settings.foeTypes[n]
	public static int encounter = -1, mapId, facing, spawnX, spawnY, posX, posY, area;

	public GameLet midlet;
	public GameCanvas canvas;
	private boolean running = true;

	public GameController(GameLet midlet, GameCanvas canvas)
	{
		// a MIDlet started again stops the thread of the one before
		if (instance != null)
			instance.running = false;
		instance = this;
		this.midlet = midlet;
		this.canvas = canvas;
		canvas.controller = this;
		setState((byte) 5, (byte) 4);
		new Thread(this).start();
	}

	public static void setState(byte load, byte paint)
	{
		loading = load;
		painted = paint;
		fullRedraw = true;
	}

	/**
	 * Loads and paints the same screen, keeping the pair before it for restore.
	 */
	public static void setState(byte state)
	{
		if (painted != state)
		{
			keptLoading = loading;
			keptPainted = painted;
		}
		setState(state, state);
	}

	public static void restore()
	{
		setState(keptLoading, keptPainted);
	}

	/**
	 * The screen being loaded (true) or the one painted (false).
	 */
	public static byte getState(boolean load)
	{
		return load ? loading : painted;
	}

	/**
	 * Paints the screen that was loaded.
	 */
	public static void flushDisplay()
	{
		painted = loading;
		fullRedraw = true;
	}

	/**
	 * True once after a defeat.
	 */
	public static boolean consumeRespawn()
	{
		boolean was = defeated;
		defeated = false;
		return was;
	}

	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			if (painted != 2)
			{
				step();
				canvas.repaint();
				canvas.serviceRepaints();
			}
			long rest = 80 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(rest > 0 ? rest : 1);
			}
			catch (Exception e)
			{
			}
		}
	}

	private static boolean softKey(boolean confirm)
	{
		// the confirm soft key is the left one when softKeySide is 0
		return Settings.checkKey((Settings.softKeySide == 0) == confirm ? 0x20 : 0x40, true);
	}

	private void step()
	{
		switch (painted)
		{
			case 4:
				GameFlow.updateState();
				break;
			case 11:
				if (loading == 6)
				{
					GameFlow.updateState();
				}
				else if (Settings.anyKeyHeld())
				{
					Settings.clearKeys();
					canvas.infoScreen.release();
					canvas.infoScreen = null;
					flushDisplay();
				}
				break;
			case 5:
				if (Settings.anyKeyHeld())
				{
					Settings.clearKeys();
					setState((byte) 5, (byte) 4);
				}
				break;
			case 3:
				running = false;
				if (canvas.musicPlayer != null)
					canvas.musicPlayer.stop();
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
				break;
			case 6:
				if (Settings.checkAction(0, true))
					canvas.mainMenu.moveUp();
				else if (Settings.checkAction(1, true))
					canvas.mainMenu.moveDown();
				else if (Settings.checkAction(8, true))
					OptionMenu.confirmSelection();
				break;
			case 10:
			case 38:
				if (Settings.checkAction(2, true))
					canvas.helpBox.prevPage();
				else if (Settings.checkAction(4, true))
					canvas.helpBox.nextPage();
				else if (softKey(true))
				{
					canvas.helpBox.clear();
					canvas.helpBox = null;
					setState((byte) 6, (byte) 11);
				}
				break;
			case 16:
				canvas.scrollY -= canvas.scrollStep;
				if (canvas.scrollY <= canvas.scrollEnd || softKey(true))
				{
					// the opening battle
					canvas.chatDialog.release();
					canvas.chatDialog = null;
					Settings.storyStep = 21;
					encounter = -1;
					setState((byte) 29, (byte) 4);
				}
				break;
			case 34:
				// its end loads the first map, where the task starts
				if (chatEnded())
					setState((byte) 9, (byte) 4);
				break;
			case 1:
			case 9:
				walk();
				break;
			case 22:
			case 23:
				if (chatEnded())
				{
					GameCanvas.speakerName = null;
					flushDisplay();
				}
				break;
			case 28:
				bag();
				break;
			case 29:
				canvas.battle.update();
				break;
		}
	}

	/**
	 * A key pages the chat shown; true once it has passed its end.
	 */
	private boolean chatEnded()
	{
		if (!Settings.anyKeyHeld())
			return false;
		Settings.clearKeys();
		return canvas.chatDialog.advance();
	}

	/**
	 * Drops the map before it is disposed, so no paint meets it half gone.
	 */
	private void leaveMap()
	{
		TileMap map = canvas.map;
		canvas.map = null;
		map.dispose();
	}

	/**
	 * Opens a chat of the current task over the map.
	 */
	private void talk(int chat)
	{
		if (canvas.chatDialog.getChat(chat) == null)
			return;
		canvas.chatDialog.open(chat);
		setState(loading, (byte) 22);
	}

	private void walk()
	{
		TileMap map = canvas.map;
		PlayerSprite actor = canvas.actor;
		Task task = canvas.task;
		Scroller menu = GameCanvas.menu;
		if (!task.started)
		{
			task.started = true;
			talk(task.startChat);
			return;
		}
		if (menu.mode == 2)
		{
			mapMenu(menu);
			return;
		}
		if (menu.mode != 0)
			return;
		if (softKey(true))
		{
			menu.setMode((byte) 1);
			return;
		}
		Rect b = actor.animation.getBounds();
		if (Settings.checkAction(8, true))
		{
			// fire beside the task's target talks to it
			Zones objects = map.objects;
			for (int j = 0; objects.indicesOfTypeOne != null && j < objects.indicesOfTypeOne.length; j++)
			{
				int i = objects.indicesOfTypeOne[j];
				if (objects.zoneFlagsA[i] == task.targetId && objects.hitTest(i, actor.posX + b.x - 4, actor.posY - 12, b.width + 8, 16))
				{
					GameCanvas.speakerName = objects.names[i];
					if (task.canStart(actor, task.targetId))
						finishTask(task, actor);
					else
						talk(task.startChat);
					return;
				}
			}
		}
		int dx = 0, dy = 0, f;
		if (Settings.checkAction(0, false))
		{
			dy = -4;
			f = 1;
		}
		else if (Settings.checkAction(1, false))
		{
			dy = 4;
			f = 0;
		}
		else if (Settings.checkAction(2, false))
		{
			dx = -4;
			f = 3;
		}
		else if (Settings.checkAction(4, false))
		{
			dx = 4;
			f = 2;
		}
		else
		{
			// standing: actions 0 to 3 by facing
			if (actor.animation.action != actor.facing)
				actor.animation.setAction((byte) actor.facing);
			return;
		}
		// walking: actions 5 to 8 by facing
		if (actor.animation.action != 5 + f)
		{
			actor.facing = f;
			actor.animation.setAction((byte) (5 + f));
			actor.animation.looping = true;
		}
		if (map.blocked(actor.posX + dx + b.x, actor.posY + dy - 4, b.width, 4))
			return;
		actor.posX += dx;
		actor.posY += dy;
		map.follow(actor.posX, actor.posY);
		Zones zones = map.zones;
		for (int i = 0; i < zones.zoneCount; i++)
		{
			if (!zones.hitTest(i, actor.posX + b.x, actor.posY - 4, b.width, 4))
				continue;
			if (zones.zoneTypes[i] == 3)
			{
				// an exit: flag A is the other map, entered at its entry point
				mapId = zones.zoneFlagsA[i];
				useEntryPoint = true;
				leaveMap();
				setState((byte) 18, (byte) 4);
				return;
			}
			if (zones.zoneTypes[i] == 4)
			{
				// an encounter area: flag A the area, B the chance a step in 100, C the foe
				area = zones.zoneFlagsA[i];
				if (Settings.storyStep >= 30 && MathUtil.random(0, 99) < zones.zoneFlagsB[i])
				{
					posX = actor.posX;
					posY = actor.posY;
					facing = actor.facing;
					encounter = zones.zoneFlagsC[i];
					leaveMap();
					setState((byte) 29, (byte) 4);
					return;
				}
			}
		}
	}

	/**
	 * The task's goods and cost are taken, its rewards (goods) given, and the next task begins.
	 */
	private void finishTask(Task task, PlayerSprite actor)
	{
		for (int i = 0; task.requiredGoods != null && i < task.requiredGoods.length; i++)
		{
			GameCanvas.bag.removeItem(GameCanvas.bag.indexOf(task.requiredGoods[i]));
		}
		if (task.costLimit < 0)
			actor.attributes.add((byte) 12, task.costLimit);
		for (int i = 0; task.rewards != null && i < task.rewards.length; i++)
		{
			int slot = GameCanvas.bag.addItem(task.rewards[i]);
			canvas.addLog(slot < 0 ? "包位不够!" : "获得" + GameCanvas.bag.getItem(slot).name);
		}
		talk(task.finishChat);
		GameCanvas.taskIndex++;
		canvas.task = new Task(GameCanvas.taskIndex);
		canvas.task.started = true;
		canvas.chatDialog.loadChat(canvas.task.startChat);
		canvas.chatDialog.loadChat(canvas.task.finishChat);
	}

	/**
	 * The map's menu: status, bag, save, back to the main menu.
	 */
	private void mapMenu(Scroller menu)
	{
		if (Settings.checkAction(0, true))
			menu.moveSelection(true);
		else if (Settings.checkAction(1, true))
			menu.moveSelection(false);
		else if (softKey(false))
			menu.setMode((byte) 3);
		else if (Settings.checkAction(8, true))
		{
			menu.setMode((byte) 0);
			switch (menu.selected)
			{
				case 0:
					OptionMenu info = new OptionMenu();
					info.setAlignment(3);
					for (int i = 0; i < Roles.roleCount; i++)
					{
						info.addItem(Roles.roleNames[i] + ": " + canvas.actor.getAttribute(Roles.roleIds[i]), Roles.roleIds[i]);
					}
					canvas.infoScreen = info;
					setState(loading, (byte) 11);
					break;
				case 1:
					GameCanvas.bag.selectTab((byte) 0);
					setState(loading, (byte) 28);
					break;
				case 2:
					canvas.addLog(save() ? "保存成功" : "保存失败");
					break;
				case 3:
					if (canvas.musicPlayer != null)
						canvas.musicPlayer.stop();
					leaveMap();
					setState((byte) 6, (byte) 11);
					break;
			}
		}
	}

	/**
	 * Choose a good: one the player may use takes effect and leaves the bag, one that is worn
	 * goes into its slot of GameCanvas.goods (category 1 to 3). Back returns to the screen below.
	 */
	private void bag()
	{
		MessageBox bag = GameCanvas.bag;
		if (Settings.checkAction(0, true))
			bag.moveCursor(-2);
		else if (Settings.checkAction(1, true))
			bag.moveCursor(2);
		else if (Settings.checkAction(2, true))
			bag.moveCursor(-1);
		else if (Settings.checkAction(4, true))
			bag.moveCursor(1);
		else if (softKey(false))
			flushDisplay();
		else if (Settings.checkAction(8, true) && bag.getItem(bag.cursor) != null)
		{
			GoodsItem item = bag.getItem(bag.cursor);
			int lack = item.findLackingIndex(canvas.actor);
			if (lack >= 0)
			{
				canvas.addLog("需要" + Roles.roleNames[lack] + item.needValues[lack]);
				return;
			}
			if (item.category == 0)
			{
				item.applyEffects(canvas.actor);
				bag.removeItem(bag.cursor);
				canvas.addLog("使用了" + item.name);
			}
			else if (item.category <= 3)
			{
				if (GameCanvas.goods == null)
					GameCanvas.goods = new GoodsItem[3];
				GoodsItem worn = GameCanvas.goods[item.category - 1];
				GameCanvas.goods[item.category - 1] = item;
				bag.removeItem(bag.cursor);
				if (worn != null)
					bag.addItem(worn.id);
				canvas.addLog("装备了" + item.name);
			}
			else
			{
				canvas.addLog("不能使用");
			}
			// a battle below shows the new values on its gauges
			if (canvas.battle != null)
				canvas.battle.addHpMp(0, 0);
		}
	}

	/**
	 * Writes what GameFlow.loadSaveData reads, in its order.
	 */
	private boolean save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			PlayerSprite actor = canvas.actor;
			out.writeInt(mapId);
			out.writeInt(actor.facing);
			out.writeInt(spawnY);
			out.writeInt(spawnX);
			out.writeInt(actor.posX);
			out.writeInt(actor.posY);
			out.writeInt(GameCanvas.stats.length);
			for (int i = 0; i < GameCanvas.stats.length; i++)
			{
				out.writeInt(GameCanvas.stats[i]);
			}
			out.writeInt(GameCanvas.taskIndex);
			for (int i = 0; i < 3; i++)
			{
				out.writeInt(GameCanvas.goods == null || GameCanvas.goods[i] == null ? -1 : GameCanvas.goods[i].id);
			}
			out.writeUTF(GameCanvas.bag.title);
			for (int i = 0; i < GameCanvas.bagSize; i++)
			{
				out.writeInt(GameCanvas.bag.getItem(i) == null ? -1 : GameCanvas.bag.getItem(i).id);
			}
			out.close();
			return RecordStorage.saveRecord("DragonValor", bytes.toByteArray());
		}
		catch (Exception e)
		{
			return false;
		}
	}

}

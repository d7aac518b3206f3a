package unnamed;

import javax.microedition.rms.RecordStore;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;

import ZalteMex.GameLet;

/**
 * Starts GameLet under MicroEmulator in-process and drives it with its own key codes.
 */
public abstract class GameTestBase
{

	protected GameCanvas canvas;

	/** MicroEmulator's key codes, as /phone.stp names them. */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	@Before
	public void startGame() throws Exception
	{
		start(new String[] { "--rms", "memory" });
	}

	protected void start(String[] rms) throws Exception
	{
		// statics carry over from the game before
		GameLet.instance = null;
		GameCanvas.stats = null;
		GameCanvas.goods = null;
		GameCanvas.bag = null;
		GameCanvas.menu = null;
		GameCanvas.taskIndex = 0;
		GameCanvas.speakerName = null;
		GameFlow.guidePage = 0;
		GameFlow.loadProgress = 0;
		if (GameCanvas.instance != null)
		{
			// Settings can be touched once the host has fonts
			Settings.storyStep = 0;
			Settings.clearKeys();
		}
		GameController.defeated = false;
		GameController.useEntryPoint = false;
		String[] args = new String[rms.length + 6];
		System.arraycopy(rms, 0, args, 0, rms.length);
		System.arraycopy(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "ZalteMex.GameLet" }, 0, args, rms.length, 6);
		org.microemu.app.Headless.main(args);
		canvas = GameCanvas.instance;
	}

	@After
	public void stopGame() throws Exception
	{
		if (MIDletBridge.getCurrentMIDlet() instanceof GameLet)
			MIDletBridge.getMIDletAccess().destroyApp(true);
		// the controller of this game idles until the next one stops it
		GameController.setState((byte) 2, (byte) 2);
	}

	/** Waits up to ten seconds for the painted screen. */
	protected void waitPainted(int screen)
	{
		long end = System.currentTimeMillis() + 10000;
		while (GameController.getState(false) != screen)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("screen " + screen + " not painted; painted " + GameController.getState(false) + ", loading " + GameController.getState(true));
			sleep(20);
		}
	}

	/** A press long enough for one controller step to see it. */
	protected void press(int key)
	{
		hold(key, 200);
	}

	protected void hold(int key, int ms)
	{
		canvas.keyPressed(key);
		sleep(ms);
		canvas.keyReleased(key);
		sleep(100);
	}

	protected static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Through the guide pages to the main menu. */
	protected void toMainMenu()
	{
		long end = System.currentTimeMillis() + 10000;
		while (GameController.getState(false) != 5 && GameController.getState(false) != 6)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no guide page; painted " + GameController.getState(false) + ", loading " + GameController.getState(true));
			sleep(20);
		}
		while (GameController.getState(false) != 6)
		{
			if (GameController.getState(false) == 5)
				press(FIRE);
			sleep(50);
			if (GameFlow.guidePage > 4)
				waitPainted(6);
		}
	}

	/** Main menu, then the entry with this tag. */
	protected void choose(byte tag)
	{
		toMainMenu();
		OptionMenu menu = canvas.mainMenu;
		while (menu.types[menu.cursor] != tag)
			press(DOWN);
		press(FIRE);
	}

	/** Continue with no save: the first map, its task started as a new game leaves it. */
	protected void onFirstMap()
	{
		deleteSave();
		Settings.storyStep = 100;
		choose((byte) 1);
		waitPainted(9);
	}

	protected static void deleteSave()
	{
		try
		{
			RecordStore.deleteRecordStore("DragonValor");
		}
		catch (Exception e)
		{
		}
	}

	/** Puts the player at (x, y) of the map shown, feet there. */
	protected void placePlayer(int x, int y)
	{
		canvas.actor.posX = x;
		canvas.actor.posY = y;
	}

	/** On map 1, walking to and fro in an encounter area until a battle begins. */
	protected BattleScene battleIn(int y)
	{
		onFirstMap();
		return fightOnMapOne(y);
	}

	protected BattleScene fightOnMapOne(int y)
	{
		placePlayer(336, 240);
		hold(RIGHT, 600);
		waitPainted(1);
		return encounterAt(y);
	}

	/** On map 1, to and fro at height y until a battle begins. */
	protected BattleScene encounterAt(int y)
	{
		placePlayer(200, y);
		long end = System.currentTimeMillis() + 20000;
		for (int key = LEFT; GameController.getState(true) != 29; key = key == LEFT ? RIGHT : LEFT)
		{
			assertTrue("no encounter", System.currentTimeMillis() < end);
			canvas.keyPressed(key);
			for (int i = 0; i < 8 && GameController.getState(true) != 29; i++)
				sleep(50);
			canvas.keyReleased(key);
		}
		waitPainted(29);
		return canvas.battle;
	}

	protected void waitMenu(BattleScene battle)
	{
		long end = System.currentTimeMillis() + 10000;
		while (battle.state != 8)
		{
			assertTrue("no command menu", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	protected boolean logged(String line)
	{
		for (int i = 0; i < 3; i++)
			if (line.equals(canvas.logLines[i]))
				return true;
		return false;
	}

	/** The colour of a pixel of the screen as last painted. */
	protected int pixel(int x, int y)
	{
		java.awt.image.BufferedImage screen = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.impl.DeviceImpl
				.getEmulatorContext().getDisplayComponent().getDisplayImage()).getImage();
		return screen.getRGB(x, y) & 0xffffff;
	}

	protected int stat(int role)
	{
		return canvas.actor.attributes.getValue((byte) role);
	}
}

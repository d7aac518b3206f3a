/*
 * Starts the game and drives the guide pages, main menu, help and about boxes, the settings
 * toggle, exit, pause and touch input. Each test reads the menu objects and painted screens
 * through the base class. The main menu is screen 6 and each guide page is screen 5.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ZalteMex.GameLet;

public class MenuTest extends GameTestBase
{

	@Test
	public void startShowsGuidePagesThenTheMainMenu()
	{
		// Each FIRE on a guide page raises `guidePage` by one and paints screen 5 again.
		waitPainted(5);
		assertNotNull(GameFlow.guideImage);
		int page = GameFlow.guidePage;
		press(FIRE);
		waitPainted(5);
		assertEquals(page + 1, GameFlow.guidePage);
		toMainMenu();
		String[] expected = { "新的游戏", "旧的回忆", "游戏帮助", "游戏关于", "游戏设置", "退出游戏" };
		assertEquals(6, canvas.mainMenu.count);
		for (int i = 0; i < 6; i++)
			assertEquals(expected[i], canvas.mainMenu.texts[i]);
	}

	@Test
	public void upAndDownMoveAndWrapAndNoKeyStaysHeld()
	{
		toMainMenu();
		// UP from entry 0 wraps to entry 5; two DOWN presses then go 5 to 0 to 1.
		press(UP);
		assertEquals(5, canvas.mainMenu.cursor);
		press(DOWN);
		press(DOWN);
		assertEquals(1, canvas.mainMenu.cursor);
		// 0 and # are the last keys /phone.stp maps
		press('0');
		press('#');
		// After every press is released, no key may still count as held.
		assertFalse(Settings.anyKeyHeld());
	}

	@Test
	public void helpAndAboutPageBothWaysAndGoBack()
	{
		// Tag 2 opens help on screen 10 and tag 3 opens about on screen 38, and both share
		// `helpBox`.
		for (byte tag = 2; tag <= 3; tag++)
		{
			choose(tag);
			waitPainted(tag == 2 ? 10 : 38);
			TextBox box = canvas.helpBox;
			assertEquals(tag == 2 ? "帮助" : "关于", box.title);
			assertTrue(box.pageCount > 1);
			press(RIGHT);
			assertEquals(1, box.page);
			// Two LEFT presses go from page 1 to 0, then wrap to the last page.
			press(LEFT);
			press(LEFT);
			assertEquals(box.pageCount - 1, box.page);
			// SOFT_LEFT leaves the box for the main menu, so the next loop pass can choose again.
			press(SOFT_LEFT);
			waitPainted(6);
		}
	}

	@Test
	public void settingsTurnMusicOffAndOn()
	{
		// Music starts on, and each choice of tag 5 flips it and repaints the main menu.
		assertTrue(canvas.music);
		choose((byte) 5);
		waitPainted(6);
		assertFalse(canvas.music);
		choose((byte) 5);
		waitPainted(6);
		assertTrue(canvas.music);
	}

	@Test
	public void exitRunsTheRingOutAndDestroysTheMidlet()
	{
		// Tag 4 exits; the loop waits up to 10 s for the MIDlet to be destroyed.
		choose((byte) 4);
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() instanceof GameLet && System.currentTimeMillis() < end)
			sleep(50);
		// screen 3 is painted only once the ring has run out
		assertEquals(3, GameController.getState(false));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameLet);
	}

	@Test
	public void pauseAndResumeShowTheSameScreen()
	{
		toMainMenu();
		// Pausing paints screen 2, and resuming restores screen 6 as both the painted and the
		// loading state.
		GameLet.instance.pauseApp();
		assertEquals(2, GameController.getState(false));
		GameLet.instance.startApp();
		assertEquals(6, GameController.getState(false));
		assertEquals(6, GameController.getState(true));
	}

	@Test
	public void touchPanelsActAsKeys()
	{
		toMainMenu();
		// the bottom middle panel is down, the centre one confirms
		canvas.pointerPressed(120, 300);
		sleep(200);
		canvas.pointerReleased(120, 300);
		sleep(100);
		assertEquals(1, canvas.mainMenu.cursor);
		canvas.pointerPressed(120, 160);
		sleep(200);
		canvas.pointerReleased(120, 160);
		// continue with no save: the first map, its task's chat over it
		waitPainted(22);
	}
}

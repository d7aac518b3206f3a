/*
 * Plays through map scenes and checks them two ways: the scene objects, and pixels of the last
 * painted screen. The scenes are the new-game story, walking and camera, exits, task chats and the
 * status screen. World coordinates are turned into screen coordinates by subtracting the map
 * camera. The tests chain helper calls that each wait for a painted screen: 16 for the story, 29
 * for the battle, 9 and 1 for the maps, 22 for chats and 11 for status.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest extends GameTestBase
{

	@Test
	public void newGameTellsTheStoryLosesTheOpeningBattleAndStartsTheFirstTask()
	{
		// Tag 0 starts a new game, whose story screen 16 opens with a line beginning like the
		// story chat's name.
		choose((byte) 0);
		waitPainted(16);
		assertEquals(canvas.chatDialog.getChat(Settings.storyChat).name.charAt(0), canvas.lines[0].charAt(0));
		int y = canvas.scrollY;
		sleep(300);
		// The story text scrolls upward by itself, so `scrollY` must fall within 300 ms.
		assertTrue(canvas.scrollY < y);
		// SOFT_LEFT skips the story straight into the opening battle at story step 21.
		press(SOFT_LEFT);
		waitPainted(29);
		assertEquals(21, Settings.storyStep);
		assertEquals(Settings.battleOpeningChat, canvas.chatDialog.currentId);
		// Each FIRE moves to the next opening chat; after the second, the step is 23 and the
		// battle plays out.
		press(FIRE);
		assertEquals(Settings.battleOpeningChat2, canvas.chatDialog.currentId);
		press(FIRE);
		assertEquals(23, Settings.storyStep);
		// the foes win
		waitPainted(34);
		// The lost battle still sets step 100, the step `onFirstMap` uses, and leaves role 1 at 1.
		assertEquals(100, Settings.storyStep);
		assertEquals(Settings.afterBattleChat, canvas.chatDialog.currentId);
		assertEquals(1, stat(1));
		press(FIRE);
		// The after-battle chat's FIRE lands on map 0 with task 0 already started.
		waitPainted(9);
		assertEquals(0, canvas.map.id);
		assertTrue(canvas.task.started);
		assertEquals(0, GameCanvas.taskIndex);
	}

	@Test
	public void heldArrowsWalkTheMapWithTheCameraAndStopAtABlockedArea()
	{
		onFirstMap();
		TileMap map = canvas.map;
		int x = canvas.actor.posX;
		hold(RIGHT, 400);
		assertTrue(canvas.actor.posX > x);
		// The camera keeps the player at half the screen width while no map edge clamps it.
		assertEquals(canvas.actor.posX - Settings.halfWidth, map.cameraX);
		// the house on map 0 covers x 48 to 144, y 48 to 120
		placePlayer(160, 100);
		hold(LEFT, 1000);
		// The walk stops at 152, 8 past the house's right edge at 144; the shadow check below
		// subtracts the same 8 from the feet x.
		assertEquals(152, canvas.actor.posX);
		// shadow under the feet, the yellow arrow over the task's target
		sleep(200);
		// Screen pixels are world coordinates minus the camera, so (144, 101) on the map is
		// sampled here.
		assertEquals(0x202020, pixel(152 - 8 - map.cameraX, 101 - map.cameraY));
		assertTrue(canvas.task.canStart(canvas.actor, 1));
		int arrow = pixel(163 - map.cameraX, 108 - map.cameraY);
		// Either of two rows may hold the arrow's yellow, so both are tried before failing.
		assertTrue(Integer.toHexString(arrow), arrow == 0xffe000 || pixel(163 - map.cameraX, 109 - map.cameraY) == 0xffe000);
		// the tree at (264, 48) is drawn over the player
		placePlayer(288, 80);
		// `follow` is called directly because `placePlayer` moves the actor but not the camera.
		map.follow(288, 80);
		sleep(300);
		assertEquals(0x1e5a1e, pixel(288 - map.cameraX, 70 - map.cameraY));
	}

	@Test
	public void anExitLoadsTheOtherMapAtItsEntryPoint()
	{
		onFirstMap();
		// Walking right from (336, 240) crosses map 0's exit and loads map 1 at (24, 240), facing
		// 2.
		placePlayer(336, 240);
		hold(RIGHT, 600);
		waitPainted(1);
		assertEquals(1, canvas.map.id);
		assertEquals(1, GameController.mapId);
		assertEquals(24, canvas.actor.posX);
		assertEquals(240, canvas.actor.posY);
		assertEquals(2, canvas.actor.facing);
	}

	@Test
	public void talkingToTheTargetFinishesTheTaskOrTellsWhatIsMissing()
	{
		onFirstMap();
		// At (176, 160), FIRE talks to the target: chat 2, items 3 to 7 in the bag, and task index
		// 1 with target 2.
		placePlayer(176, 160);
		press(FIRE);
		waitPainted(22);
		assertEquals("村长", GameCanvas.speakerName);
		assertEquals(2, canvas.chatDialog.currentId);
		assertTrue(GameCanvas.bag.hasItems(new int[] { 3, 4, 5, 6, 7 }));
		assertEquals(1, GameCanvas.taskIndex);
		assertEquals(2, canvas.task.targetId);
		// FIRE is pressed until the chat screen closes, which also clears `speakerName`.
		while (GameController.getState(false) == 22)
			press(FIRE);
		assertNull(GameCanvas.speakerName);
		// task 1 wants the fang and 5 money at the hunter on map 1
		placePlayer(336, 240);
		hold(RIGHT, 600);
		waitPainted(1);
		placePlayer(296, 90);
		// the grey arrow: the hunter's task cannot finish yet
		canvas.map.follow(296, 90);
		sleep(300);
		// Screen row 34 is read directly, with only the camera x subtracted.
		assertEquals(0x909090, pixel(280 - canvas.map.cameraX, 34));
		press(FIRE);
		waitPainted(22);
		assertEquals("猎人", GameCanvas.speakerName);
		assertEquals(3, canvas.chatDialog.currentId);
		while (GameController.getState(false) == 22)
			press(FIRE);
		// Adding the fang lets the hunter's task finish: chat 4, the fang taken, 5 money paid and
		// the task index at 2.
		GameCanvas.bag.addItem(25);
		int money = stat(12);
		press(FIRE);
		waitPainted(22);
		assertEquals(4, canvas.chatDialog.currentId);
		assertFalse(GameCanvas.bag.hasItem(25));
		assertEquals(money - 5, stat(12));
		assertEquals(2, GameCanvas.taskIndex);
	}

	@Test
	public void statusFromTheMapMenuShowsTheRoleValues()
	{
		onFirstMap();
		// SOFT_LEFT opens the map menu, and FIRE is sent only once its mode reaches 2, the status
		// entry.
		press(SOFT_LEFT);
		while (GameCanvas.menu.mode != 2)
			sleep(50);
		press(FIRE);
		waitPainted(11);
		// The status screen shows one text per role, headed by level 1 and 100 life.
		assertEquals("等级: 1", canvas.infoScreen.texts[0]);
		assertEquals("生命: 100", canvas.infoScreen.texts[1]);
		assertEquals(Roles.roleCount, canvas.infoScreen.count);
		press(FIRE);
		waitPainted(9);
	}
}

/*
 * These tests drive the running game through simulated key presses and waits on the painted
 * screen. They check that goods are used, refused or worn from the map's bag, and that the
 * battle's bag is the same bag. They also check that a save restores the map, place, stats, task,
 * worn goods and bag both from the main menu and after a restart, and that continuing without a
 * save opens the first map.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BagTest extends GameTestBase
{

	private void openBagFromMapMenu()
	{
		// SOFT_LEFT opens the map menu, which takes keys once its mode is 2. DOWN then moves to
		// entry 1, the bag.
		press(SOFT_LEFT);
		while (GameCanvas.menu.mode != 2)
			sleep(50);
		press(DOWN);
		press(FIRE);
		waitPainted(28);
	}

	@Test
	public void goodsAreUsedRefusedOrWornFromTheMapMenu()
	{
		onFirstMap();
		MessageBox bag = GameCanvas.bag;
		bag.addItem(3);
		bag.addItem(7);
		bag.addItem(5);
		canvas.actor.attributes.setValue((byte) 2, 80);
		openBagFromMapMenu();
		// 草药 gives 50, up to the maximum
		press(FIRE);
		assertEquals(100, stat(2));
		assertNull(bag.getItem(0));
		assertTrue(logged("使用了草药"));
		// 仙丹 wants level 3
		press(RIGHT);
		press(FIRE);
		assertTrue(logged("需要等级3"));
		assertEquals(7, bag.getItem(1).id);
		// 铁剑 is worn and adds its attack
		int attack = canvas.actor.getAttribute((byte) 6);
		press(DOWN);
		// From slot 1, DOWN gives 3 and LEFT gives 2, where 铁剑 lies.
		press(LEFT);
		press(FIRE);
		assertEquals(5, GameCanvas.goods[0].id);
		assertNull(bag.getItem(2));
		assertEquals(attack + 5, canvas.actor.getAttribute((byte) 6));
		// The bag was opened over the loaded map, so back paints map screen 9 again.
		press(SOFT_RIGHT);
		waitPainted(9);
	}

	@Test
	public void theBattlesBagIsTheSameBagAndGoesBackToTheBattle()
	{
		BattleScene battle = battleIn(120);
		GameCanvas.bag.addItem(4);
		canvas.actor.attributes.setValue((byte) 4, 0);
		long end = System.currentTimeMillis() + 10000;
		// The test waits, for ten seconds at most, for the battle to offer its commands.
		while (battle.state != 8)
		{
			assertTrue(System.currentTimeMillis() < end);
			sleep(20);
		}
		// 包裹 is two to the left of 攻击
		press(LEFT);
		press(LEFT);
		press(FIRE);
		waitPainted(28);
		press(FIRE);
		// MP goes from 0 to 15.
		assertEquals(15, stat(4));
		press(SOFT_RIGHT);
		waitPainted(29);
	}

	@Test
	public void aSaveIsContinuedFromTheMenuAndAfterARestart() throws Exception
	{
		stopGame();
		start(new String[] { "--rms", "file" });
		onFirstMap();
		// the entry tile the save keeps
		Zones zones = canvas.map.zones;
		int entry = zones.indexOfType(0, (byte) 2);
		// The entry zone's flag B is the column and flag A the row.
		int column = zones.zoneFlagsB[entry], row = zones.zoneFlagsA[entry];
		assertEquals(column, GameController.spawnX);
		GameCanvas.bag.addItem(6);
		GameCanvas.bag.addItem(3);
		openBagFromMapMenu();
		press(FIRE);
		press(SOFT_RIGHT);
		waitPainted(9);
		canvas.actor.attributes.setValue((byte) 12, 77);
		GameCanvas.taskIndex = 1;
		hold(RIGHT, 300);
		int x = canvas.actor.posX, y = canvas.actor.posY;
		// menu: save
		press(SOFT_LEFT);
		while (GameCanvas.menu.mode != 2)
			sleep(50);
		// One DOWN from the bag (1) reaches save (2), since the test relies on the menu keeping
		// its selection.
		press(DOWN);
		press(FIRE);
		assertTrue(RecordStorage.hasRecords("DragonValor"));
		hold(DOWN, 300);
		// The place and stat are changed after saving, so the asserts below can only pass on
		// restored values.
		canvas.actor.attributes.setValue((byte) 12, 5);
		// menu: back to the main menu, then continue
		press(SOFT_LEFT);
		while (GameCanvas.menu.mode != 2)
			sleep(50);
		press(DOWN);
		press(FIRE);
		waitPainted(6);
		for (int run = 0; run < 2; run++)
		{
			if (run == 1)
			{
				stopGame();
				start(new String[] { "--rms", "file" });
			}
			choose((byte) 1);
			waitPainted(1);
			assertEquals(0, canvas.map.id);
			assertEquals(x, canvas.actor.posX);
			assertEquals(y, canvas.actor.posY);
			assertEquals(77, stat(12));
			assertEquals(1, GameCanvas.taskIndex);
			assertEquals(2, canvas.task.targetId);
			// 六 was worn from slot 0 into goods slot 1.
			assertEquals(6, GameCanvas.goods[1].id);
			assertEquals(3, GameCanvas.bag.getItem(0).id);
			assertEquals(column, GameController.spawnX);
			assertEquals(row, GameController.spawnY);
		}
	}

	@Test
	public void continueWithNoSaveStartsOnTheFirstMap()
	{
		deleteSave();
		choose((byte) 1);
		// the task not yet started shows its chat over the map
		waitPainted(22);
		assertEquals(0, canvas.map.id);
		// With no save, the first map's start place is used.
		assertEquals(168, canvas.actor.posX);
		assertEquals(240, canvas.actor.posY);
		assertEquals(1, canvas.chatDialog.currentId);
	}
}

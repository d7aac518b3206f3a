/*
 * Checks single game rules by calling the game's classes directly, with the base class's running
 * game behind them. The rules covered are bag slots, levelling and damage, the role table's first
 * load, queued actions, map edges and camera limits, and the controller's pause and defeat flags.
 * Several tests set statics such as `GameCanvas.stats` or `Roles.roleIds` that the next game start
 * does not clear.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the game rests on, in the running game. */
public class RulesTest extends GameTestBase
{

	@Test
	public void aFullBagRefusesAndNoGoodsAreAlwaysHeld()
	{
		// A bag built with 2 fills slots 0 and 1 and refuses a third item with a negative result.
		MessageBox bag = new MessageBox("bag", 2, new Rect(0, 0, 100, 100));
		assertEquals(0, bag.addItem(3));
		assertEquals(1, bag.addItem(4));
		assertTrue(bag.addItem(5) < 0);
		// A null list of wanted items counts as held.
		assertTrue(bag.hasItems(null));
		assertFalse(bag.hasItems(new int[] { 3, 5 }));
		// Removing slot 0 frees it, so the next item lands at index 0 again.
		bag.removeItem(0);
		assertEquals(0, bag.addItem(5));
	}

	@Test
	public void experienceBuysAsManyLevelsAsItCoversAndDamageIsAtLeastOne()
	{
		PlayerSprite hero = new PlayerSprite(0, 0, 0, 0);
		// With role 14 at 19, one short of 20, no level is gained.
		hero.attributes.setValue((byte) 14, 19);
		assertFalse(hero.levelUp());
		// 20 for level 2, then 30 for level 3
		hero.attributes.setValue((byte) 14, 55);
		hero.attributes.setValue((byte) 2, 1);
		// The 55 buys two levels, 20 then 30, leaving 5 and reaching level 3; role 2 becomes 140.
		assertTrue(hero.levelUp());
		assertEquals(3, hero.attributes.getValue((byte) 1));
		assertEquals(5, hero.attributes.getValue((byte) 14));
		assertEquals(140, hero.attributes.getValue((byte) 2));
		PlayerSprite foe = new PlayerSprite(22, 0, 0, 0);
		foe.attributes.setValue((byte) 9, 10000);
		int damage = hero.damageAgainst(foe);
		// Role 9 at 10000 on the foe floors the damage at 1, which a critical hit doubles to 2.
		assertEquals(hero.critical ? 2 : 1, damage);
		hero.attributes.reset();
		// Reset is visible in the static `GameCanvas.stats` array as level 1.
		assertEquals(1, GameCanvas.stats[Roles.indexOfRole((byte) 1)]);
	}

	@Test
	public void theRoleTablesFirstLoadKeepsTheStatsFilledBeforeIt()
	{
		// Each slot holds a distinct value (i + 10), so a reset or shifted slot would show.
		int[] stats = new int[Roles.roleCount];
		for (int i = 0; i < stats.length; i++)
			stats[i] = i + 10;
		GameCanvas.stats = stats;
		// Clearing the role tables makes `levelStat` do the first load, which must keep the stats
		// filled above.
		Roles.roleIds = null;
		Roles.roleCount = 0;
		int first = Roles.levelStat();
		int second = Roles.maxHpStat();
		assertEquals(stats[Roles.indexOfRole((byte) 1)], first);
		assertEquals(stats[Roles.indexOfRole((byte) 3)], second);
	}

	@Test
	public void anActionEndsIntoTheQueuedOneUnlessItLoops()
	{
		PlayerSprite hero = new PlayerSprite(0, 0, 0, 0);
		PlayerSprite.Animation a = hero.animation;
		// Six steps run action 21 out, and the queued action 3 then takes over unfinished.
		a.setAction((byte) 21);
		a.queueAction((byte) 3);
		for (int i = 0; i < 6; i++)
			a.advance();
		assertEquals(3, a.action);
		assertFalse(a.finished);
		a.setAction((byte) 11);
		// A looping action never finishes, even after ten steps.
		a.looping = true;
		for (int i = 0; i < 10; i++)
			a.advance();
		assertFalse(a.finished);
	}

	@Test
	public void theMapEdgesBlockAndTheCameraStaysOnTheMap()
	{
		TileMap map = new TileMap("/maps/0", 0);
		// Position -1 is off the left edge, and `width - 15` with width 16 overhangs the right
		// edge by one.
		assertTrue(map.blocked(-1, 100, 16, 4));
		assertTrue(map.blocked(map.width - 15, 100, 16, 4));
		assertFalse(map.blocked(200, 300, 16, 4));
		// The camera clamps to 0 at the top left and to the map size minus the screen size at the
		// far corner.
		map.follow(0, 0);
		assertEquals(0, map.cameraX);
		map.follow(map.width, map.height);
		assertEquals(map.width - Settings.screenWidth, map.cameraX);
		assertEquals(map.height - Settings.screenHeight, map.cameraY);
	}

	@Test
	public void pauseKeepsThePairBeforeItAndADefeatIsSeenOnce()
	{
		toMainMenu();
		// A second pause must not overwrite the state saved before the first, so `restore` brings
		// back screen 6.
		GameController.setState((byte) 2);
		GameController.setState((byte) 2);
		GameController.restore();
		assertEquals(6, GameController.getState(true));
		GameController.defeated = true;
		// The defeat flag is consumed: the first call sees it, the second does not.
		assertTrue(GameController.consumeRespawn());
		assertFalse(GameController.consumeRespawn());
	}
}

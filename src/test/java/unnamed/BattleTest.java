/*
 * Runs battles on map 1 through the base class's helpers and checks what each leaves behind:
 * stats, the map, the bag and the music player. Each test sets player roles with
 * `attributes.setValue` to force an outcome, then polls the static `GameController` state and the
 * `BattleScene` fields until the expected screen or unit state appears. Most tests wait on screen
 * 29, the one `encounterAt` returns on, and end back on screen 1.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class BattleTest extends GameTestBase
{

	/** 攻击 the first foe whenever the command menu opens, until the battle is over. */
	private void attackUntilTheEnd(BattleScene battle)
	{
		// Loops while screen 29 is still painted; the battle may need several turns, so FIRE is
		// sent only when the command menu (state 8) is open.
		while (GameController.getState(false) == 29)
		{
			if (battle.state == 8)
			{
				press(FIRE);
				// The first FIRE must move the battle to state 9, and the second FIRE acts from
				// there on the first foe.
				assertEquals(9, battle.state);
				press(FIRE);
			}
			sleep(20);
		}
		// Screen 1 is map 1, where `fightOnMapOne` first waited, so the test resumes on the map
		// the battle started from.
		waitPainted(1);
	}

	@Test
	public void aRandomBattleIsWonForMoneyExperienceAndALevel()
	{
		BattleScene battle = battleIn(120);
		assertEquals(1, GameController.area);
		// A random encounter has -1 here; the fixed foe at height 360 has 0.
		assertEquals(-1, battle.encounter);
		int x = GameController.posX, money = stat(12);
		canvas.actor.attributes.setValue((byte) 6, 1000);
		// Role 14 is set one short of the 20 that level 2 costs, so any experience from the win
		// lifts role 1 to 2.
		canvas.actor.attributes.setValue((byte) 14, 19);
		attackUntilTheEnd(battle);
		assertTrue(stat(12) > money);
		assertEquals(2, stat(1));
		assertEquals(1, canvas.map.id);
		// The map x read before the battle must come back unchanged on the player.
		assertEquals(x, canvas.actor.posX);
	}

	@Test
	public void aFoeKilledAsTheQuickPlayersGaugeRunsOutStillBlinksOut()
	{
		onFirstMap();
		// the gauge runs out on the frame after it refills
		canvas.actor.attributes.setValue((byte) 11, 1000);
		canvas.actor.attributes.setValue((byte) 6, 1000);
		BattleScene battle = fightOnMapOne(120);
		// Smaller battles are won and a new one is sought until at least two foes are present, so
		// the unit count can be checked against the length.
		while (battle.units.length < 2)
		{
			attackUntilTheEnd(battle);
			battle = encounterAt(120);
		}
		waitMenu(battle);
		press(FIRE);
		// The first FIRE picks the target, so `selectedUnit` is read between the two presses.
		int foe = battle.selectedUnit;
		press(FIRE);
		long end = System.currentTimeMillis() + 5000;
		// This waits at most 5 s for the foe to leave unit state 3, then 1.5 s more before it must
		// be in state 2 and counted out.
		while (battle.unitStates[foe] == 3 && System.currentTimeMillis() < end)
			sleep(20);
		sleep(1500);
		assertEquals(2, battle.unitStates[foe]);
		assertEquals(battle.units.length - 1, battle.unitCount);
	}

	@Test
	public void magicWantsMpTheFoesStrikeAndEscapeEndsTheBattleOrCostsTheTurn()
	{
		BattleScene battle = battleIn(120);
		int hp = stat(2);
		// With role 4 at 0, picking magic must log `lackMessage` and leave the menu open in state
		// 8.
		canvas.actor.attributes.setValue((byte) 4, 0);
		// the foes charge while the player waits on the menu's turns
		long end = System.currentTimeMillis() + 20000;
		// The loop ends once role 2 drops, which proves a foe struck; 20 s without that fails the
		// test.
		while (stat(2) == hp)
		{
			assertTrue("no foe struck", System.currentTimeMillis() < end);
			if (battle.state == 8)
			{
				// 魔法, then 撤退, stepping left through the wheel
				while (battle.commandMenu.selected != 1)
					press(RIGHT);
				press(FIRE);
				assertTrue(logged(battle.lackMessage));
				assertEquals(8, battle.state);
				// Two steps right from entry 1 land on entry 3.
				press(RIGHT);
				press(RIGHT);
				assertEquals(3, battle.commandMenu.selected);
				press(FIRE);
				// Escape is random: success ends the test on screen 1, and failure must log its
				// line and close the menu.
				if (logged("逃跑成功!"))
				{
					waitPainted(1);
					return;
				}
				assertTrue(logged("逃跑失败!"));
				// the menu closes; a charged foe may already be striking (6)
				assertTrue(battle.state == 1 || battle.state == 6);
			}
			sleep(20);
		}
	}

	@Test
	public void defeatReturnsToTheMapWithTheStatsReset()
	{
		BattleScene battle = battleIn(120);
		// After the loss, role 2 must be 100 and role 12 must be 20, whatever the values set here.
		canvas.actor.attributes.setValue((byte) 2, 1);
		canvas.actor.attributes.setValue((byte) 6, 0);
		canvas.actor.attributes.setValue((byte) 12, 999);
		attackUntilTheEnd(battle);
		assertEquals(100, stat(2));
		assertEquals(20, stat(12));
		assertEquals(1, canvas.map.id);
	}

	@Test
	public void theFixedFoeFightsAloneAndLeavesItsFang()
	{
		// Height 360 meets the fixed encounter 0: one unit of the first foe type, whose win puts
		// item 25 in the bag.
		BattleScene battle = battleIn(360);
		assertEquals(0, battle.encounter);
		assertEquals(1, battle.units.length);
		assertEquals(Settings.foeTypes[0], battle.units[0].type);
		canvas.actor.attributes.setValue((byte) 6, 1000);
		attackUntilTheEnd(battle);
		assertTrue(GameCanvas.bag.hasItem(25));
	}

	@Test
	public void mapsPlayTrackOneAndBattlesTrackTwoWhileMusicIsOn()
	{
		onFirstMap();
		Player map = canvas.musicPlayer.player;
		assertNotNull(map);
		fightOnMapOne(120);
		assertNotNull(canvas.musicPlayer.player);
		// A different `Player` object after the battle shows that the battle switched tracks.
		assertNotSame(map, canvas.musicPlayer.player);
	}

	@Test
	public void noMusicPlaysWhileItIsOff()
	{
		// Tag 5 toggles the music, so one choice turns off the music that is on at start.
		choose((byte) 5);
		waitPainted(6);
		onFirstMap();
		assertNull(canvas.musicPlayer);
	}
}

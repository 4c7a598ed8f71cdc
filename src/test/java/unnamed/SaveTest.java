package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// A new game saves; starting again continues the saved game through MicroEmulator's record stores
public class SaveTest
{
	@Test
	public void savedGameComesBack() throws Throwable
	{
		if (Emulator.delegate(this, "savedGameComesBack"))
			return;
		Emulator.newGame();
		// Emulator.start gave this class an empty home, so there is no save yet.
		assertFalse(SaveStore.hasSaveData());
		Player hero = Game.player;
		hero.gold = 1234;
		hero.addItem(new Drop(4));
		hero.addItem(new Drop(103));
		Game.config.skillSlots[1][2] = 12;
		StageManager.enableTrigger((short) 4, (short) 0, (short) 0);
		// Event "7" is marked disabled, to be found again after the load.
		Game.messages.addElement("7");
		Emulator.hold(-4, 5);
		Emulator.frames(5);
		short x = hero.offsetX;
		// x is read after walking, so the load must bring back a place other than the start.
		assertTrue(Game.save());
		assertTrue(SaveStore.hasSaveData());
		saveThatFailsKeepsTheLastOne(hero);
		anotherSaveSlotHasItsOwnPlace(hero);

		// Undone before the load, so the asserts below prove these came from the save.
		StageManager.disableTrigger((short) 4, (short) 0, (short) 0);
		Game.messages.removeAllElements();
		Game.start();
		hero = Game.player;
		assertEquals(4, GameMap.mapId);
		assertEquals(x, hero.offsetX);
		assertEquals(1234, hero.getGold());
		assertEquals(1, hero.findItem(4).count);
		assertNotNull(hero.findItem(103));
		assertEquals(12, Game.config.skillSlots[1][2]);
		assertTrue(StageManager.stageTable[0].stageTriggers[0].enabled);
		assertTrue(Game.isEventDisabled("7"));
	}

	// a save that cannot be written (here: no stage table, as on a new game before it is built) says so and leaves
	// the last save whole
	private void saveThatFailsKeepsTheLastOne(Player hero)
	{
		StageManager[] stages = StageManager.stageTable;
		StageManager.stageTable = null;
		// Moved before the failed save, so the old slot must keep the earlier x, as checked after
		// the load.
		hero.offsetX += 50;
		assertFalse(Game.save());
		StageManager.stageTable = stages;
		hero.offsetX -= 50;
		assertTrue(SaveStore.hasSaveData());
	}

	// the record stores of /tt's @gamename, the hero's place among them, are one save slot: another name saves apart
	private void anotherSaveSlotHasItsOwnPlace(Player hero)
	{
		// The moved x goes to the other name, so the load of DNTG proves it kept its own.
		SaveStore.setStoreName("DNTG2");
		SaveStore.ensureStores();
		hero.offsetX += 50;
		assertTrue(Game.save());
		hero.offsetX -= 50;
		// Back to DNTG before the load.
		SaveStore.setStoreName("DNTG");
	}
}

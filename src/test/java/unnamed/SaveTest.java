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
		assertFalse(SaveStore.hasSaveData());
		Player2 hero = Game.player;
		hero.gold = 1234;
		hero.addItem(new Drop(4));
		hero.addItem(new Drop(103));
		Game.config.skillSlots[1][2] = 12;
		StageManager.enableTrigger((short) 4, (short) 0, (short) 0);
		Game.messages.addElement("7");
		Emulator.hold(-4, 5);
		Emulator.frames(5);
		short x = hero.offsetX;
		Game.save();
		assertTrue(SaveStore.hasSaveData());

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
}

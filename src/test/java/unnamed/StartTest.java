package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashLoadsItsResourcesAndAsksForMusic() throws Throwable
	{
		if (Emulator.delegate(this, "splashLoadsItsResourcesAndAsksForMusic"))
			return;
		Emulator.waitScene(0);
		for (int i = 0; i < 200 && Game.tips == null; i++)
			Thread.sleep(25);
		assertEquals("DNTG", SaveStore.storeName);
		assertEquals(2, Game.tips.length);
		assertTrue(Game2.purchaseEnabled);
		assertEquals(10, Actor.maxLevel);
	}

	@Test
	public void musicAnswerStartsANewGameOnTheFirstMap() throws Throwable
	{
		if (Emulator.delegate(this, "musicAnswerStartsANewGameOnTheFirstMap"))
			return;
		Emulator.answerMusic(-6);
		assertTrue(MusicPlayer.musicEnabled);
		assertEquals(4, GameMap.mapId);
		Emulator.frames(40);
		assertEquals(47, Game.state);
		assertEquals(288, Game.player.offsetY);
		assertEquals(1, Game.npcs.size());
		assertEquals(2, Game.monsters.size());
		assertNotNull(StageManager.stageTable);
	}
}

package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import xj.fm.midlet.GameMidlet;

// Monsters from the map's script, and the boss of map 5 with its first-defeat drop and after-battle events
public class MonsterTest
{
	@Test
	public void monstersAndBoss() throws Throwable
	{
		if (Emulator.delegate(this, "monstersAndBoss"))
			return;
		Emulator.newGame();
		Player2 hero = Game.player;
		hero.defense = hero.counter = 100000;
		monsterDiesFromHitsAndDrops(hero);
		bossDropsItsItemOnlyOnTheFirstDefeat(hero);
	}

	private void monsterDiesFromHitsAndDrops(Player2 hero)
	{
		assertEquals(2, Game.monsters.size());
		Monster2 monster = (Monster2) Game.monsters.elementAt(0);
		int souls = hero.baseX;
		int wealth = wealth(hero);
		int hp = monster.defense;
		for (int i = 0; i < 100 && Game.monsters.contains(monster); i++)
		{
			hero.setOffset((short) (monster.offsetX - 30), (short) 288);
			hero.deactivate();
			Emulator.press(-5);
			Emulator.frames(3);
			if (i == 3)
				assertTrue("hit", monster.defense < hp);
		}
		assertFalse("dead and gone", Game.monsters.contains(monster));
		assertTrue(hero.baseX > souls);
		Emulator.frames(40);
		assertEquals("its drops flew to the hero", 0, Game.drops.size());
		assertTrue(wealth(hero) > wealth);
	}

	private int wealth(Player2 hero)
	{
		int wealth = hero.getGold() + hero.getItemList(100).size();
		for (int i = 0; i < hero.getItemList(0).size(); i++)
			wealth += ((Drop) hero.getItemList(0).elementAt(i)).count;
		return wealth;
	}

	private void bossDropsItsItemOnlyOnTheFirstDefeat(Player2 hero)
	{
		assertEquals(0, Monster.spawnFlags[1]);
		assertEquals(1, beatBoss(hero));
		assertEquals(1, Monster.spawnFlags[1]);
		assertEquals("好厉害的猴头，这件神兵归你了！", Game.dialogLines[0]);
		Emulator.press(-5);
		for (int i = 0; i < 200 && Game2.scene != 3; i++)
			Emulator.frames(1);
		assertEquals("the after-battle events end the game", 3, Game2.scene);
		assertEquals("after his weapon reached the hero", 1, held107(hero));
		Game2.scene = 2;
		assertEquals(0, beatBoss(hero));
		assertEquals("又败了……", Game.dialogLines[0]);
		gameOverScreenEndsTheMidlet();
	}

	private void gameOverScreenEndsTheMidlet()
	{
		Game.carryOut(new DataMessage((short) 49, "the end"));
		assertEquals(3, Game2.scene);
		Emulator.press(-5);
		Game.canvas.update();
		assertNull(GameMidlet.instance);
	}

	// enters map 5, lets its script bring the boss, beats it; returns how many of its item 107 it dropped (on the map or picked up)
	private int beatBoss(Player2 hero)
	{
		Game.enterMap((short) 5, (short) -1, (short) -1, (byte) 2);
		Emulator.frames(20);
		Monster boss = Game.boss;
		assertTrue(Monster.bossAlive);
		assertEquals(12, Game.state);
		Emulator.press(-5);
		Emulator.frames(2);
		assertTrue("its AI runs", boss.alive);
		gateRefusesDuringTheFight(hero);
		fallingPartHurtsTheHero(hero);
		boss.counter = 1;
		int held = count107(hero);
		for (int i = 0; i < 100 && boss.alive; i++)
		{
			// he flies up to 80 px over the hero's head, out of a standing hit's reach: each try starts with him down
			boss.offsetY = 288;
			hero.setOffset((short) (boss.offsetX - 30), (short) 288);
			hero.deactivate();
			Emulator.press(-5);
			Emulator.frames(3);
		}
		assertFalse(boss.alive);
		assertFalse(Monster.bossAlive);
		return count107(hero) - held;
	}

	private void gateRefusesDuringTheFight(Player2 hero)
	{
		hero.setOffset((short) 160, (short) 288);
		Emulator.frames(1);
		Emulator.press(-1);
		Emulator.frames(1);
		assertEquals("与神将战斗中", Game.dialogLines[0]);
		Emulator.press(-5);
		Emulator.frames(1);
	}

	// the boss keeps 80 px or more away from the hero and calls no minions: what hurts him in its attack 2 is the part
	// that falls on him
	private void fallingPartHurtsTheHero(Player2 hero)
	{
		Monster boss = Game.boss;
		Monster2[] minions = boss.minions;
		boss.minions = null;
		hero.setOffset((short) 80, (short) 288);
		boolean hurt = false;
		for (int i = 0; i < 600 && !hurt; i++)
		{
			hero.defense = hero.counter = 100000;
			Emulator.frames(1);
			hurt = hero.counter < hero.defense && boss.action == 2;
		}
		assertTrue(hurt);
		boss.minions = minions;
	}

	private int count107(Player2 hero)
	{
		int found = held107(hero);
		for (int i = 0; i < Game.drops.size(); i++)
			if (((ActorSprite) Game.drops.elementAt(i)).roleId == 107)
				found++;
		return found;
	}

	private int held107(Player2 hero)
	{
		int found = 0;
		for (int i = 0; i < hero.getItemList(107).size(); i++)
			if (((Drop) hero.getItemList(107).elementAt(i)).itemId == 107)
				found++;
		return found;
	}
}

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
		// Outside the emulator this delegates and returns; inside, the body runs.
		if (Emulator.delegate(this, "monstersAndBoss"))
			return;
		Emulator.newGame();
		Player hero = Game.player;
		hero.maxHp = hero.hp = 100000;
		monsterDiesFromHitsAndDrops(hero);
		chestGivesItsLootOnce(hero);
		bossDropsItsItemOnlyOnTheFirstDefeat(hero);
	}

	private void monsterDiesFromHitsAndDrops(Player hero)
	{
		// The first map's script brings two monsters.
		assertEquals(2, Game.monsters.size());
		Minion monster = (Minion) Game.monsters.elementAt(0);
		int souls = hero.souls;
		int wealth = wealth(hero);
		int hp = monster.hp;
		for (int i = 0; i < 100 && Game.monsters.contains(monster); i++)
		{
			// He is put back 30 px to its left before every attack, so each attack is in reach.
			hero.setOffset((short) (monster.offsetX - 30), (short) 288);
			hero.deactivate();
			Emulator.press(-5);
			Emulator.frames(3);
			// By the fourth try at least one hit must have landed.
			if (i == 3)
				assertTrue("hit", monster.hp < hp);
		}
		assertFalse("dead and gone", Game.monsters.contains(monster));
		assertTrue(hero.souls > souls);
		// 40 frames let the drops fly to the hero.
		Emulator.frames(40);
		assertEquals("its drops flew to the hero", 0, Game.drops.size());
		assertTrue(wealth(hero) > wealth);
	}

	// a chest (type 9) opens when the hero's attack touches it: its loot (one 玉露丹 among it) comes once, however long
	// the attack stays on it
	private void chestGivesItsLootOnce(Player hero)
	{
		Minion chest = new Minion((byte) 1, 9, (short) 1, 0, null);
		// Added by hand, 30 px right of the hero; the 30 frames below run before he attacks.
		chest.setOffset((short) (hero.offsetX + 30), (short) 288);
		Game.monsters.addElement(chest);
		Emulator.frames(30);
		int pills = hero.findItem(5) == null ? 0 : hero.findItem(5).count;
		hero.setOffset((short) (chest.offsetX - 30), (short) 288);
		hero.deactivate();
		Emulator.press(-5);
		// Steps one frame at a time until the chest is gone; the attack may still overlap it
		// afterwards.
		for (int i = 0; i < 100 && Game.monsters.contains(chest); i++)
			Emulator.frames(1);
		assertFalse("opened and gone", Game.monsters.contains(chest));
		Emulator.frames(60);
		// Exactly one more pill: a second opening would add another.
		assertEquals(pills + 1, hero.findItem(5).count);
	}

	private int wealth(Player hero)
	{
		// Entries of item 100 count one each, entries of item 0 by their count, so any drop or
		// gold raises the sum.
		int wealth = hero.getGold() + hero.getItemList(100).size();
		for (int i = 0; i < hero.getItemList(0).size(); i++)
			wealth += ((Drop) hero.getItemList(0).elementAt(i)).count;
		return wealth;
	}

	private void bossDropsItsItemOnlyOnTheFirstDefeat(Player hero) throws Exception
	{
		// spawnFlags[1] records the boss's first defeat: 0 before, 1 after.
		assertEquals(0, Monster.spawnFlags[1]);
		assertEquals(1, beatBoss(hero));
		assertEquals(1, Monster.spawnFlags[1]);
		assertEquals("好厉害的猴头，这件神兵归你了！", Game.dialogLines[0]);
		Emulator.press(-5);
		for (int i = 0; i < 200 && MainCanvas.scene != 3; i++)
			Emulator.frames(1);
		assertEquals("the after-battle events end the game", 3, MainCanvas.scene);
		assertEquals("after his weapon reached the hero", 1, held107(hero));
		// Scene 3 ended the game; back to 2 so the second fight can run.
		MainCanvas.scene = 2;
		// The second defeat drops no 107.
		assertEquals(0, beatBoss(hero));
		assertEquals("又败了……", Game.dialogLines[0]);
		gameOverScreenEndsTheMidlet();
	}

	private void gameOverScreenEndsTheMidlet()
	{
		Game.carryOut(new DataMessage((short) 49, "the end"));
		assertEquals(3, MainCanvas.scene);
		Emulator.press(-5);
		// One update handles the key; the MIDlet is gone after it.
		Game.canvas.update();
		assertNull(GameMidlet.instance);
	}

	// enters map 5, lets its script bring the boss, beats it; returns how many of its item 107 it dropped (on the map or picked up)
	private int beatBoss(Player hero) throws Exception
	{
		Game.enterMap((short) 5, (short) -1, (short) -1, (byte) 2);
		Emulator.frames(20);
		Monster boss = Game.boss;
		assertTrue(Monster.bossAlive);
		assertEquals(12, Game.state);
		// Closes the boss's opening dialog (state 12), after which his AI runs.
		Emulator.press(-5);
		Emulator.frames(2);
		assertTrue("its AI runs", boss.alive);
		gateRefusesDuringTheFight(hero);
		fallingPartHurtsTheHero(hero);
		minionsAreSentOffOnceAfterTwentyAttacks(hero);
		nextPlaceIsNearTheHeroInHisAction2(hero);
		boss9ShootsBeforeHeWalksOn(hero);
		// HP 1, so the next hit kills him.
		boss.hp = 1;
		// Counted before the kill, so 107s from a former fight are not counted.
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

	private void gateRefusesDuringTheFight(Player hero)
	{
		// x 160 is the gate on map 5.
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
	private void fallingPartHurtsTheHero(Player hero)
	{
		Monster boss = Game.boss;
		Minion[] minions = boss.minions;
		// With no minions, any hurt during action 2 comes from the falling part; they are put back
		// after.
		boss.minions = null;
		hero.setOffset((short) 80, (short) 288);
		boolean hurt = false;
		for (int i = 0; i < 600 && !hurt; i++)
		{
			// HP is refilled every frame, so the hero cannot die during the 600 frames.
			hero.maxHp = hero.hp = 100000;
			Emulator.frames(1);
			// A hurt counts only while the boss is in action 2.
			hurt = hero.hp < hero.maxHp && boss.action == 2;
		}
		assertTrue(hurt);
		boss.minions = minions;
	}

	// after twenty attacks he sends his minions off and calls new ones, and counts his attacks anew: the new ones stay
	private void minionsAreSentOffOnceAfterTwentyAttacks(Player hero) throws Exception
	{
		Monster boss = Game.boss;
		hero.setOffset((short) 80, (short) 288);
		// spawnCount is private; 20 puts the boss at the limit before the loop.
		Emulator.setField(boss, "spawnCount", new Byte((byte) 20));
		int calls = 0;
		boolean had = boss.minions[0] != null;
		for (int i = 0; i < 300; i++)
		{
			hero.maxHp = hero.hp = 100000;
			Emulator.frames(1);
			// Counts changes from null to non-null: each is one call of new minions, so 1 in 300
			// frames means the count began again.
			if (boss.minions[0] != null && !had)
				calls++;
			had = boss.minions[0] != null;
		}
		assertEquals(1, calls);
	}

	// he flies to a place a third to two thirds of the screen from the hero, also while the hero is in action 2
	private void nextPlaceIsNearTheHeroInHisAction2(Player hero) throws Exception
	{
		Monster boss = Game.boss;
		hero.setOffset((short) 500, (short) 288);
		// Set directly: action 2 is the case being checked.
		hero.action = 2;
		java.lang.reflect.Method setTarget = Monster.class.getDeclaredMethod("setTarget", new Class[] { Player.class, byte.class });
		setTarget.setAccessible(true);
		// setTarget is private and is called by reflection, with 1 as its byte argument.
		setTarget.invoke(boss, new Object[] { hero, new Byte((byte) 1) });
		int away = Math.abs(((Short) Emulator.field(boss, "targetX")).shortValue() - 500);
		// E.g. a screen 240 wide: between 80 and 160 px.
		assertTrue("from the hero: " + away, away >= MainCanvas.screenWidth / 3 && away <= MainCanvas.screenWidth * 2 / 3);
		hero.setAction((byte) 0);
	}

	// boss 9's shooting (action 3) steps one frame a turn and shoots at the end of the frames, before he walks again
	private void boss9ShootsBeforeHeWalksOn(Player hero) throws Exception
	{
		ShopItem role = Actor.findRole(7);
		// Role 7 is given id 9 only for the constructor, then set back, so only boss9 is built as
		// 9.
		role.id = 9;
		Monster boss9 = new Monster((byte) 3, 9);
		role.id = 7;
		boss9.setLevel((short) 1);
		boss9.setOffset((short) 600, (short) 288);
		boss9.alive = true;
		boss9.setAction((byte) 3);
		hero.setOffset((short) 80, (short) 288);
		for (int i = 0; i < 8; i++)
		{
			// tick is advanced by hand, as frames() is not used; each update is one turn.
			MainCanvas.tick++;
			boss9.update(hero, Game.config);
		}
		assertEquals("still shooting", 3, boss9.action);
		assertTrue("his first shot flies", ((AttackEffect[]) Emulator.field(boss9, "parts"))[0].active);
	}

	private int count107(Player hero)
	{
		int found = held107(hero);
		for (int i = 0; i < Game.drops.size(); i++)
			if (((ActorSprite) Game.drops.elementAt(i)).roleId == 107)
				found++;
		return found;
	}

	private int held107(Player hero)
	{
		int found = 0;
		// The list for 107 may hold other ids; only entries whose itemId is 107 count.
		for (int i = 0; i < hero.getItemList(107).size(); i++)
			if (((Drop) hero.getItemList(107).elementAt(i)).itemId == 107)
				found++;
		return found;
	}
}

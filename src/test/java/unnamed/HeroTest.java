/*
 * Starts one game in the emulator and runs the hero checks in order on the same Player, stepping
 * frames by hand through Emulator.frames. The checks share state, so their order matters:
 * itemsGoToTheInventory leaves the potions that potionIsDrunkWhenLow reads with no null check, and
 * the last check kills the hero.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The hero as the loop runs him: moves, skills, items, death (one game for the whole class)
public class HeroTest
{
	@Test
	public void hero() throws Throwable
	{
		// The outer call runs this same method inside the MIDlet class loader and returns; the
		// inner call gets false and does the work.
		if (Emulator.delegate(this, "hero"))
			return;
		// With music off, 30 frames leave the hero standing on the first map.
		Emulator.newGame();
		Player hero = Game.player;
		movesWithTheKeys(hero);
		skillsCostManaAndCoolDown(hero);
		spellHitsAMonsterInItsReach(hero);
		critEndsWithItsAttack(hero);
		itemsGoToTheInventory(hero);
		potionIsDrunkWhenLow(hero);
		deathUsesThePillThenThePurchaseOffer(hero);
	}

	private void movesWithTheKeys(Player hero)
	{
		int x = hero.offsetX;
		Emulator.hold(-4, 3);
		assertTrue(hero.offsetX > x);
		Emulator.frames(6);
		// After six frames on the ground, a press of -1 gives action 11 and lifts him above the
		// floor at 288; a second press while rising gives action 12.
		Emulator.press(-1);
		Emulator.frames(3);
		assertEquals(11, hero.action);
		assertTrue(hero.offsetY < 288);
		int rising = hero.offsetY;
		Emulator.press(-1);
		Emulator.frames(3);
		assertEquals("double jump", 12, hero.action);
		assertTrue(hero.offsetY < rising);
		Emulator.frames(30);
		assertEquals(288, hero.offsetY);
		// the drop-through platform at x 320..448, y 224
		Emulator.hold(-4, 20);
		Emulator.frames(6);
		Emulator.press(-1);
		Emulator.frames(12);
		assertEquals(224, hero.offsetY);
		Emulator.frames(6);
		Emulator.press(-2);
		Emulator.frames(20);
		assertEquals(288, hero.offsetY);
	}

	private void skillsCostManaAndCoolDown(Player hero)
	{
		Emulator.frames(10);
		int mana = hero.mp;
		// The first cast takes MP at once; 40 frames later the skill is still cooling down, so a
		// second press only sets the warning.
		Emulator.press(Canvas.KEY_NUM7);
		Emulator.frames(1);
		assertTrue(hero.skilling);
		assertTrue(hero.mp < mana);
		Emulator.frames(40);
		Emulator.press(Canvas.KEY_NUM7);
		Emulator.frames(1);
		assertEquals("Kỹ năng làm mát", Game.warning);
		castsWithFullMana(hero, Canvas.KEY_STAR);
		castsWithFullMana(hero, Canvas.KEY_POUND);
		// With no MP, and 460 frames for every cooldown to run out, the # skill fails for mana and
		// does not start.
		hero.mp = 0;
		Emulator.frames(460);
		Emulator.press(Canvas.KEY_POUND);
		Emulator.frames(1);
		assertEquals("Chưa đủ pháp lực", Game.warning);
		assertFalse(hero.skilling);
		// # pays its own cost and the basic one: with MP for its own alone it takes nothing
		int cost = hero.skillLevels[3] * 100 * ((hero.skillLevels[3] + 5) / 5) + hero.skillLevels[0] * 18;
		hero.mp = cost - 1;
		Game.warning = null;
		Emulator.press(Canvas.KEY_POUND);
		Emulator.frames(1);
		assertEquals("Chưa đủ pháp lực", Game.warning);
		// The failed cast takes nothing, so MP stays at least at cost - 1.
		assertTrue(hero.mp >= cost - 1);
	}

	// the most MP that the data gives the hero pays for every skill
	private void castsWithFullMana(Player hero, int key)
	{
		Emulator.frames(100);
		hero.mp = hero.maxMp;
		Emulator.press(key);
		Emulator.frames(1);
		assertTrue(hero.skilling);
		assertTrue(hero.mp < hero.maxMp);
	}

	// the spell (7) hits in the first frame that it runs
	private void spellHitsAMonsterInItsReach(Player hero)
	{
		Minion monster = (Minion) Game.monsters.elementAt(0);
		int hp = monster.hp;
		hero.mp = hero.maxMp;
		Emulator.press(Canvas.KEY_NUM7);
		// The hero is put 53 to the left of the monster each frame until action 15 begins, at most
		// 30 frames; one more frame lets the hit land.
		for (int i = 0; i < 30 && hero.action != 15; i++)
		{
			hero.setOffset((short) (monster.offsetX - 53), (short) 288);
			Emulator.frames(1);
		}
		Emulator.frames(1);
		assertTrue(monster.hp < hp);
		Emulator.frames(30);
	}

	private void critEndsWithItsAttack(Player hero)
	{
		int chance = hero.critChance;
		// A chance of 100 always rolls a crit; with -1 the roll still holds for the attack in
		// progress, and after an attack (-5) and 20 frames it rolls false.
		hero.critChance = 100;
		assertTrue(hero.rollCrit());
		hero.critChance = -1;
		assertTrue("the attack's hits are all crits", hero.rollCrit());
		Emulator.press(-5);
		Emulator.frames(20);
		assertFalse("the next attack rolls again", hero.rollCrit());
		hero.critChance = chance;
	}

	private void itemsGoToTheInventory(Player hero)
	{
		int potions = hero.findItem(0) == null ? 0 : hero.findItem(0).count;
		// Two drops of id 0 and two of id 101 go to either side of the hero; after 40 frames all
		// are picked up, the potions merged into one count and each 101 a list entry of its own.
		Game.spawn("/main/item.png", 0, (short) (hero.offsetX + 40), hero.offsetY, 0);
		Game.spawn("/main/item.png", 0, (short) (hero.offsetX - 40), hero.offsetY, 0);
		Game.spawn("/main/item.png", 101, (short) (hero.offsetX + 40), hero.offsetY, 0);
		Game.spawn("/main/item.png", 101, (short) (hero.offsetX + 40), hero.offsetY, 0);
		Emulator.frames(40);
		assertEquals(0, Game.drops.size());
		assertEquals("merged", potions + 2, hero.findItem(0).count);
		assertEquals("one entry a piece", 2, hero.getItemList(101).size());
	}

	private void potionIsDrunkWhenLow(Player hero)
	{
		int potions = hero.findItem(0).count;
		// With maxHp 1000 the line is 300: at 301 no potion is drunk, at 299 one is, bringing HP
		// back above 300.
		hero.hp = hero.maxHp * 30 / 100 + 1;
		Emulator.frames(2);
		assertEquals(potions, hero.findItem(0).count);
		hero.hp = hero.maxHp * 30 / 100 - 1;
		Emulator.frames(2);
		assertEquals(potions - 1, hero.findItem(0).count);
		assertEquals("Sử dụng" + ItemTable.getItem(0).name, Game.warning);
		assertTrue(hero.hp > hero.maxHp * 30 / 100);
	}

	private void deathUsesThePillThenThePurchaseOffer(Player hero) throws Exception
	{
		// With the potions gone and a single pill (6) added, the first lethal hit revives him to
		// full HP and uses up the pill.
		hero.removeItem(0, 100);
		hero.addItem(new Drop(6));
		Emulator.hold(-4, 5);
		Emulator.frames(10);
		hero.onHit(hero, hero.currentRect, hero.currentRect, 10000, (byte) 10);
		assertEquals("the pill revives him", hero.maxHp, hero.hp);
		assertEquals(0, hero.findItem(6).count);
		Emulator.frames(130);
		// The pay bot runs before the second lethal hit, which sets scene 240; it meets the
		// send-error page (14) and backs out, so he returns unpaid to the save point at full HP in
		// state 47.
		StringBuffer pages = Emulator.payBot();
		hero.onHit(hero, hero.currentRect, hero.currentRect, 10000, (byte) 10);
		assertEquals(240, MainCanvas.scene);
		Emulator.frames(5);
		assertTrue("the send-error page showed: " + pages, pages.toString().indexOf("14 ") >= 0);
		assertEquals(2, MainCanvas.scene);
		assertEquals("unpaid: back at the spawn point", SavePoint.posX, hero.offsetX);
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(47, Game.state);
	}
}

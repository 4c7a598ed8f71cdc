package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// A map script (/maps/9.ar of the tests) parsed by ActorSprite.loadMap and played by the runner
public class ScriptTest
{
	@Test
	public void npcBlockPlaysItsEvents() throws Throwable
	{
		if (Emulator.delegate(this, "npcBlockPlaysItsEvents"))
			return;
		Emulator.newGame();
		Player hero = Game.player;
		// Map 9 is set and its script loaded directly, not entered through the game.
		GameMap.mapId = 9;
		ActorSprite.loadMap();
		Npc npc = (Npc) Game.npcs.elementAt(0);
		assertEquals(4, npc.events.size());
		// block 3's FOCUS_MOVETO_ACTOR line has no @speed: it is read with speed 0
		DataMessage focus = (DataMessage) ((Vector) ((Vector) npc.events.elementAt(2)).elementAt(4)).elementAt(0);
		assertEquals(47, focus.type);
		assertEquals(0, focus.value);
		// Puts the hero beside the NPC, facing it, for the talk.
		hero.setOffset((short) 270, (short) 288);
		Emulator.frames(5);
		// talk: the speaker turns to the hero, the dialog has the role's name
		Emulator.press(-5);
		Emulator.frames(1);
		assertEquals(12, Game.state);
		assertEquals("土地公", Game.dialogTitle);
		assertEquals("hello", Game.dialogLines[0]);
		assertTrue("faces the hero on his left", npc.active);
		// items given, stage opened, the camera pans out and comes back
		Emulator.press(-5);
		Emulator.frames(2);
		assertEquals(2, hero.findItem(3).count);
		assertTrue(StageManager.stageTable[0].stageTriggers[0].enabled);
		// State 18 while the camera pans.
		assertEquals(18, Game.state);
		Emulator.frames(30);
		assertTrue(GameMap.cameraX > 300);
		Emulator.frames(90);
		assertEquals("back, and the choice is asked", 12, Game.state);
		assertEquals("again?", Game.dialogLines[0]);
		// the left choice runs block 2: event 1 is deleted and not attached again
		Emulator.press(-6);
		Emulator.frames(2);
		assertTrue(Game.isEventDisabled("1"));
		npc = (Npc) Game.npcs.elementAt(0);
		assertEquals(3, npc.events.size());
		// Event 1 is gone, so the list now starts with block 2.
		assertEquals("2", ((Vector) npc.events.elementAt(0)).elementAt(0));
		assertEquals(47, Game.state);
		assertNull(Game.canvas.eventList);
		loadGameGoesOnOnTheLoadedMap();
	}

	// block 4: LOAD_GAME, then a speech that must come on the loaded map
	private void loadGameGoesOnOnTheLoadedMap()
	{
		// Saves map 4 so LOAD_GAME brings back map 4, then sets 9 again for the block.
		GameMap.mapId = 4;
		Game.save();
		GameMap.mapId = 9;
		Game.canvas.runBlock(4);
		// Up to 40 frames for the load and the speech.
		for (int i = 0; i < 40 && Game.state != 12; i++)
			Emulator.frames(1);
		assertEquals("loaded", Game.dialogLines[0]);
		assertNull("the script of map 4 runs now, not the one of the block", Game.findBlock("4"));
	}
}

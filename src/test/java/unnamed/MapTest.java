/*
 * Starts one game in the emulator and checks the first map's collision boxes, map loading, walls
 * and moving platforms, the save point, the debug overlay, a stage gate and an area that changes
 * the map. The checks run in order on one hero: the gate check leaves him on map 5, and
 * areaChangesMap walks from there to map 4.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The world: the map's boxes and objects, stage gates, areas that change map, the save point, the debug overlay
public class MapTest
{
	@Test
	public void world() throws Throwable
	{
		if (Emulator.delegate(this, "world"))
			return;
		Emulator.newGame();
		Player hero = Game.player;
		// So much HP that the monsters cannot kill him over the long run of frames.
		hero.maxHp = hero.hp = 100000;
		mapGivesItsCollisionBoxes();
		missingMapFileIsNotLoaded();
		wallsStopAndPlatformsCarry(hero);
		platformBoxIsTheFrameOfItsAction();
		savePointSavesOnUp(hero);
		debugOverlayDrawsTheBoxes();
		gatesRefuseWhenClosedOrInABossFightAndWarpWhenOpen(hero);
		areaChangesMap(hero);
	}

	private void mapGivesItsCollisionBoxes()
	{
		// The first map is 960 wide; wallSprites[1] is the drop-through floor (type 5) at y 224,
		// the one that HeroTest lands on.
		assertEquals(960, GameMap.mapWidth);
		assertEquals(2, GameMap.wallSprites.length);
		assertEquals(5, GameMap.wallSprites[1].type);
		assertEquals(224, GameMap.wallSprites[1].y);
		assertEquals("walls", 2, GameMap.npcSprites.length);
		assertEquals("ceiling", 1, GameMap.itemSprites.length);
		assertEquals("moving platforms", 2, GameMap.effectSprites.length);
	}

	private void missingMapFileIsNotLoaded()
	{
		GameData missing = new GameData();
		missing.setPath("/maps/99.map");
		// A path with no file behind it makes load return false.
		assertFalse(missing.load());
	}

	// the moving platforms' boxes (actions 1 and 2 of animation 12) are the frames of those actions' sequences, as drawn
	private void platformBoxIsTheFrameOfItsAction()
	{
		// For one frame, frame 1 and both action sequences are swapped, so the boxes take the test
		// frame's size: x from -32 to 32, a width of 64. The real data is put back before the
		// asserts.
		Animation platform = ResourceEntry.getResource(12);
		short[] frame = platform.frames[1];
		short[] sideways = platform.sequences[1];
		short[] upAndDown = platform.sequences[2];
		platform.frames[1] = new short[] { -32, -16, 32, 0, 0, 0, 0, 0 };
		platform.sequences[1] = platform.sequences[2] = new short[] { 1 };
		Emulator.frames(1);
		platform.frames[1] = frame;
		platform.sequences[1] = sideways;
		platform.sequences[2] = upAndDown;
		assertEquals(64, GameMap.effectSprites[0].width);
		assertEquals(64, GameMap.effectSprites[1].width);
	}

	private void wallsStopAndPlatformsCarry(Player hero)
	{
		// Holding -3 for 30 frames walks him into the left wall, which stops him between 16 and
		// 40.
		Emulator.hold(-3, 30);
		assertTrue(hero.offsetX >= 16 && hero.offsetX < 40);
		Hitbox platform = GameMap.effectSprites[0];
		// Put on the middle of the platform's top, he lands within 3 frames; over 10 more frames
		// he keeps its y while his x changes with it.
		hero.setOffset((short) (platform.x + platform.width / 2), (short) platform.y);
		Emulator.frames(3);
		assertEquals("stands on it", platform.y, hero.offsetY);
		int x = hero.offsetX;
		Emulator.frames(10);
		assertEquals(GameMap.effectSprites[0].y, hero.offsetY);
		assertTrue("carried", hero.offsetX != x);
	}

	private void savePointSavesOnUp(Player hero)
	{
		// Standing on the save point does not save; only the -1 press does, and the emulator's
		// record stores start empty.
		hero.setOffset(SavePoint.posX, (short) 288);
		Emulator.frames(20);
		assertFalse(SaveStore.hasSaveData());
		Emulator.press(-1);
		Emulator.frames(1);
		assertTrue(SaveStore.hasSaveData());
		assertEquals("存档成功", Game.warning);
	}

	private void debugOverlayDrawsTheBoxes()
	{
		// The camera is updated first so that floor y 288 maps to the right screen row; the pixel
		// there is cyan only while debug draws the boxes.
		GameMap.updateCamera();
		Image screen = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
		int[] pixel = new int[1];
		Game.paint(screen.getGraphics());
		screen.getRGB(pixel, 0, 1, MainCanvas.screenWidth - 10, 288 - GameMap.cameraY, 1, 1);
		assertTrue((pixel[0] & 0xFFFFFF) != 0x00FFFF);
		MainCanvas.debug = true;
		Game.paint(screen.getGraphics());
		MainCanvas.debug = false;
		screen.getRGB(pixel, 0, 1, MainCanvas.screenWidth - 10, 288 - GameMap.cameraY, 1, 1);
		assertEquals("the floor's box, cyan", 0x00FFFF, pixel[0] & 0xFFFFFF);
	}

	private void gatesRefuseWhenClosedOrInABossFightAndWarpWhenOpen(Player hero)
	{
		// The gate at x 420 opens a dialog (state 12) with a refusal while closed, another once
		// opened during a boss fight, and the question when free; -6 accepts and warps to map 5.
		hero.setOffset((short) 420, (short) 288);
		Emulator.frames(10);
		Emulator.press(-1);
		Emulator.frames(1);
		assertEquals(12, Game.state);
		assertEquals("关卡未开启", Game.dialogLines[0]);
		Emulator.press(-5);
		Emulator.frames(30);
		StageManager.enableTrigger((short) 4, (short) 0, (short) 0);
		Monster.bossAlive = true;
		Emulator.press(-1);
		Emulator.frames(1);
		assertEquals("与神将战斗中", Game.dialogLines[0]);
		Emulator.press(-5);
		Emulator.frames(30);
		Monster.bossAlive = false;
		Emulator.press(-1);
		Emulator.frames(1);
		assertEquals("是否进入神将殿", Game.dialogLines[0]);
		Emulator.press(-6);
		Emulator.frames(30);
		assertEquals(5, GameMap.mapId);
		assertEquals("at the target map's save point", SavePoint.posX, hero.offsetX);
	}

	private void areaChangesMap(Player hero)
	{
		// Dialogs left after the warp are closed with -5 until state 12 ends; then walking left
		// with -3 enters an area that puts him on map 4 at (860, 288).
		Emulator.frames(30);
		while (Game.state == 12)
		{
			Emulator.press(-5);
			Emulator.frames(2);
		}
		Emulator.hold(-3, 10);
		Emulator.frames(40);
		assertEquals(4, GameMap.mapId);
		assertEquals(860, hero.offsetX);
		assertEquals(288, hero.offsetY);
	}
}

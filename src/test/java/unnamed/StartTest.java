/*
 * Starts the game from its splash screen and checks what it loads, then answers the music prompt
 * into a new game on map 4. That game is then paused and resumed, a fade is run to its end, and
 * the first dialog is opened. During the music answer and the first dialog, a Painter thread
 * paints nonstop, so an exception thrown by painting mid-update fails the test. A third test
 * checks outlined text by reading single pixels and comparing whole images.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashLoadsItsResourcesAndAsksForMusic() throws Throwable
	{
		if (Emulator.delegate(this, "splashLoadsItsResourcesAndAsksForMusic"))
			return;
		Emulator.waitScene(0);
		// The tips appear on another thread, so this polls up to 200 times every 25 ms, about five
		// seconds.
		for (int i = 0; i < 200 && Game.tips == null; i++)
			Thread.sleep(25);
		assertEquals("DNTG", SaveStore.storeName);
		assertEquals(2, Game.tips.length);
		assertTrue(MainCanvas.purchaseEnabled);
		assertNull("a setting that init.txt does not have", MathUtil.getResourceValue("/provide/init.txt", "@isSound"));
	}

	@Test
	public void musicAnswerStartsANewGameOnTheFirstMap() throws Throwable
	{
		if (Emulator.delegate(this, "musicAnswerStartsANewGameOnTheFirstMap"))
			return;
		// The painter starts before the answer, so its paints overlap the splash's release and the
		// set-up of play.
		Painter painter = new Painter();
		Emulator.answerMusic(-6);
		painter.check("the splash's release and play's set-up");
		assertTrue(MusicPlayer.musicEnabled);
		assertEquals(4, GameMap.mapId);
		Emulator.frames(40);
		assertEquals(47, Game.state);
		assertEquals(288, Game.player.offsetY);
		assertEquals(1, Game.npcs.size());
		assertEquals(2, Game.monsters.size());
		assertNotNull(StageManager.stageTable);
		assertEquals("the village music plays", 1, MusicPlayer.currentTrack);
		pauseStopsAndResumeGoesOn();
		finishedFadeOutIsOver();
		firstDialogIsWholeWhenPainted();
	}

	// MicroEmulator paints on its own thread, also while the loop is inside update(): a painter that paints all the time
	private static class Painter extends Thread
	{
		/**
		 * Volatile so the loop in run sees the flag that check sets from the test thread.
		 */
		private volatile boolean done;
		/**
		 * Written on the painter thread and read only after join, which makes the write visible to
		 * the test thread.
		 */
		private Throwable failure;

		Painter()
		{
			start();
		}

		public void run()
		{
			// Paints into an off-screen image the size of the screen, so no real display is
			// needed.
			Graphics g = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
			try
			{
				while (!done)
					Game.canvas.paint(g);
			}
			catch (Throwable ex)
			{
				// The first exception ends the loop; check reports it.
				failure = ex;
			}
		}

		/**
		 * Stops the loop and waits for the last paint before checking, so no paint is still
		 * running when the test goes on.
		 */
		void check(String during) throws InterruptedException
		{
			done = true;
			join();
			assertNull("a paint during " + during, failure);
		}
	}

	private void pauseStopsAndResumeGoesOn()
	{
		Game.canvas.paused = false;
		// A key is pressed before the pause so the pause's clearing of held keys can be seen.
		Game.canvas.keyPressed(-4);
		Game.canvas.pause();
		assertTrue(Game.canvas.paused);
		assertTrue("keys cleared", MainCanvas.noKeyHeld(false));
		int x = Game.player.offsetX;
		Game.canvas.showNotify();
		assertFalse(Game.canvas.paused);
		Emulator.frames(3);
		// Had the left key stayed held, three frames of play would have moved the hero.
		assertEquals("no key stays held", x, Game.player.offsetX);
	}

	private void finishedFadeOutIsOver()
	{
		Image screen = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
		Fade.startFade(false, false);
		Emulator.frames(12);
		Game.paint(screen.getGraphics());
		assertTrue("the map shows again", pixel(screen, MainCanvas.screenWidth / 2, 40) != 0);
	}

	private void firstDialogIsWholeWhenPainted() throws InterruptedException
	{
		Game.player.setOffset((short) 250, (short) 288);
		Emulator.frames(5);
		Painter painter = new Painter();
		// Gives the painter 100 ms of painting before the dialog opens.
		Thread.sleep(100);
		Emulator.press(-5);
		Emulator.frames(1);
		painter.check("the NPC's first dialog");
		assertEquals(12, Game.state);
	}

	// HUD text through the outline path: glyph pixels, no box behind them, the second glyph clipped at the edge
	@Test
	public void bitmapFontDrawsTheGlyphsOfMyFontBin() throws Throwable
	{
		if (Emulator.delegate(this, "bitmapFontDrawsTheGlyphsOfMyFontBin"))
			return;
		// The green fill marks every pixel the text leaves untouched: a box behind the glyphs
		// would replace it.
		Image image = Image.createImage(40, 20);
		Graphics g = image.getGraphics();
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 40, 20);
		MainCanvas.useBitmapFont = true;
		MathUtil.drawOutlinedText(g, "AA", 20, 4, 0xFF0000, 0x0000FF);
		MainCanvas.useBitmapFont = false;
		assertEquals("the glyph's top edge", 0xFF0000, pixel(image, 25, 5));
		assertEquals("inside the glyph", 0x00FF00, pixel(image, 25, 9));
		// The text starts at x 20 in an image 40 wide, so the second glyph is cut off at the right
		// edge.
		assertEquals("the second glyph", 0xFF0000, pixel(image, 37, 5));
		systemFontOutlineAndTextInTheGivenFont();
	}

	// damage numbers and the like: outline and text both in the font given, whatever font the Graphics has
	private void systemFontOutlineAndTextInTheGivenFont()
	{
		Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Image drawn = Image.createImage(60, 30);
		Graphics g = drawn.getGraphics();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Drawn with a small font set on the Graphics and compared to the same call with the large
		// font set; equal pixels show that only the font argument counts.
		MathUtil.drawOutlinedTextWithFont(g, "88", 10, 5, 0xFFFFFF, 0xFF0000, 0, large);
		Image expected = Image.createImage(60, 30);
		g = expected.getGraphics();
		g.setFont(large);
		MathUtil.drawOutlinedTextWithFont(g, "88", 10, 5, 0xFFFFFF, 0xFF0000, 0, large);
		int[] a = new int[60 * 30];
		int[] b = new int[60 * 30];
		drawn.getRGB(a, 0, 60, 0, 0, 60, 30);
		expected.getRGB(b, 0, 60, 0, 0, 60, 30);
		assertTrue(java.util.Arrays.equals(a, b));
	}

	private int pixel(Image image, int x, int y)
	{
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare to plain 0xRRGGBB colours.
		return pixel[0] & 0xFFFFFF;
	}
}

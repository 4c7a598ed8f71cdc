package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

// Test helper: starts the game once per JVM in MicroEmulator (headless) and runs a test method inside the
// MIDlet class loader, where the game's classes and resources are the ones the game itself uses.
public final class Emulator
{
	private static ClassLoader midletLoader;

	// true when the method was run inside the emulator (the caller returns), false when the caller is already inside
	public static boolean delegate(Object test, String method) throws Throwable
	{
		// A test instance loaded by the MIDlet class loader is already inside, so the caller runs
		// its body in place.
		if (test.getClass().getClassLoader().getClass().getName().endsWith("MIDletClassLoader"))
			return false;
		// This loads a second copy of the test class through the MIDlet loader, so its static
		// references reach the game's running classes rather than a copy JUnit loaded.
		Class inside = start(test.getClass().getName()).loadClass(test.getClass().getName());
		try
		{
			inside.getMethod(method).invoke(inside.newInstance());
		}
		catch (InvocationTargetException ex)
		{
			// Rethrows the test's own failure, so JUnit reports the assertion and not the
			// reflection wrapper.
			throw ex.getCause();
		}
		return true;
	}

	// one emulator a JVM (a test class), with its own record stores (in memory) and its settings under target/home
	private static synchronized ClassLoader start(String name) throws Exception
	{
		if (midletLoader == null)
		{
			// Each test class gets its own home, emptied first, so settings from an earlier run
			// cannot leak in.
			java.io.File home = new java.io.File("target/home/" + name);
			delete(home);
			home.mkdirs();
			System.setProperty("user.home", home.getAbsolutePath());
			org.microemu.app.Headless.main(new String[] { "xj.fm.midlet.GameMidlet" });
			MIDlet midlet = null;
			// Waits up to 200 × 50 ms = 10 s for the MIDlet; if it never comes, midlet stays null
			// and the next line throws NullPointerException.
			for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++)
				Thread.sleep(50);
			midletLoader = midlet.getClass().getClassLoader();
		}
		return midletLoader;
	}

	private static void delete(java.io.File file)
	{
		java.io.File[] files = file.listFiles();
		// listFiles gives null for a plain file or a missing path, and that ends the recursion.
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	// inside: waits until the loop has brought the game to the given scene
	public static void waitScene(int scene) throws InterruptedException
	{
		// Gives up after 400 × 25 ms = 10 s without failing; the caller's asserts then report the
		// wrong scene.
		for (int i = 0; i < 400 && MainCanvas.scene != scene; i++)
			Thread.sleep(25);
	}

	// inside: answers the splash's music question with the key (left soft -6: on) and waits for play
	public static void answerMusic(int keyCode) throws InterruptedException
	{
		// Presses until the splash leaves scene 0, at most 200 times, about 10 s.
		for (int i = 0; i < 200 && MainCanvas.scene == 0; i++)
		{
			press(keyCode);
			Thread.sleep(50);
		}
		waitScene(2);
	}

	// inside: answers the music question with "off" and plays until the hero stands on the first map
	public static void newGame() throws InterruptedException
	{
		// -7 is the right soft key, the "off" answer.
		answerMusic(-7);
		frames(30);
	}

	// inside: holds a key down for some frames
	public static void hold(int keyCode, int count)
	{
		Game.canvas.keyPressed(keyCode);
		frames(count);
		Game.canvas.keyReleased(keyCode);
	}

	// the payment screen that the last player (payBot) saw
	public static GameCanvas payScreen;

	// inside: a player on the payment screens, in another thread: asks for the payment info, confirms each send;
	// after a send error goes back page by page (a key that was lost is pressed again) ("返回") until its screen closes. Returns the states it saw.
	public static StringBuffer payBot()
	{
		final StringBuffer seen = new StringBuffer();
		new Thread()
		{
			public void run()
			{
				boolean failed = false;
				int last = -99;
				GameCanvas shown = null;
				for (int i = 0; i < 400; i++)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException ex)
					{
					}
					GameCanvas canvas = GameCanvas.current;
					int state = GameCanvas.state;
					// Once a screen was seen, any other current screen (or none) means it closed,
					// and the bot stops.
					if (last != -99 && canvas != shown)
						return;
					// An unchanged state is pressed again only on every tenth poll (every 0.5 s),
					// which repeats a key the screen lost.
					if (canvas == null || state == last && i % 10 != 0)
						continue;
					payScreen = shown = canvas;
					if (state != last)
						seen.append(state).append(' ');
					last = state;
					// -5 is the key for every state not named below.
					int key = -5;
					// After a failure the right soft key (-7) backs out instead of confirming.
					if (state == 0 || state == 15 || state == 9)
						key = failed ? -7 : -5;
					else if (state == 1 || state == 10 || state == 12)
						key = failed ? -7 : -6;
					else if (state == 14 || state == 4)
						failed = true;
					else if (state == 2 || state == 5 || state == 8 || state == 11 || state == 13)
						continue;
					canvas.keyPressed(key);
				}
			}
		}.start();
		// Returned at once: states are appended while the caller runs the purchase on its own
		// thread.
		return seen;
	}

	// inside: starts the ad stand-in server, outside the MIDlet class loader (it does not load Java SE's server)
	public static Object startAdServer(String text) throws Exception
	{
		return ClassLoader.getSystemClassLoader().loadClass("adserver.AdServer").getMethod("start", new Class[] { int.class, String.class })
				.invoke(null, new Object[] { new Integer(8087), text });
	}

	public static void stopAdServer(Object server) throws Exception
	{
		// HttpServer.stop(0) closes at once, without waiting for open exchanges.
		ClassLoader.getSystemClassLoader().loadClass("com.sun.net.httpserver.HttpServer").getMethod("stop", new Class[] { int.class }).invoke(server, new Object[] { new Integer(0) });
	}

	// a private field of the game's, read or set by a test that checks the rule that it keeps
	public static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the owner's own class, not its superclasses.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void setField(Object owner, String name, Object value) throws Exception
	{
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	// inside: presses and releases a key between two frames
	public static void press(int keyCode)
	{
		Game.canvas.keyPressed(keyCode);
		Game.canvas.keyReleased(keyCode);
	}

	// inside: stops the loop thread and steps the game by hand, painting each frame
	public static void frames(int count)
	{
		// The loop thread is stopped only once; later calls step straight away.
		if (!Game.canvas.paused)
		{
			Game.canvas.paused = true;
			try
			{
				// Lets a frame the loop was already running finish before frames are stepped by
				// hand.
				Thread.sleep(200);
			}
			catch (InterruptedException ex)
			{
			}
		}
		for (int i = 0; i < count; i++)
		{
			Game.canvas.update();
			Game.canvas.repaint();
			// serviceRepaints makes each frame's paint finish before the next update.
			Game.canvas.serviceRepaints();
		}
	}
}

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
		if (test.getClass().getClassLoader().getClass().getName().endsWith("MIDletClassLoader"))
			return false;
		Class inside = start().loadClass(test.getClass().getName());
		try
		{
			inside.getMethod(method).invoke(inside.newInstance());
		}
		catch (InvocationTargetException ex)
		{
			throw ex.getCause();
		}
		return true;
	}

	private static synchronized ClassLoader start() throws Exception
	{
		if (midletLoader == null)
		{
			org.microemu.app.Headless.main(new String[] { "xj.fm.midlet.GameMidlet" });
			MIDlet midlet = null;
			for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++)
				Thread.sleep(50);
			midletLoader = midlet.getClass().getClassLoader();
		}
		return midletLoader;
	}

	// inside: waits until the loop has brought the game to the given scene
	public static void waitScene(int scene) throws InterruptedException
	{
		for (int i = 0; i < 400 && Game2.scene != scene; i++)
			Thread.sleep(25);
	}

	// inside: answers the splash's music question with the key (left soft -6: on) and waits for play
	public static void answerMusic(int keyCode) throws InterruptedException
	{
		for (int i = 0; i < 200 && Game2.scene == 0; i++)
		{
			press(keyCode);
			Thread.sleep(50);
		}
		waitScene(2);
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
		Game.canvas.paused = true;
		for (int i = 0; i < count; i++)
		{
			Game.canvas.update();
			Game.canvas.repaint();
			Game.canvas.serviceRepaints();
		}
	}
}

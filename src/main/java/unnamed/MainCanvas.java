package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import xj.fm.midlet.GameMidlet;

// The main canvas: the loop, the keys, the screen, and the runner of the map scripts' event lists
public final class MainCanvas extends Canvas implements Runnable
{
	/**
	 * Counts play frames only; the splash never advances it. Many animations step when tick is
	 * even.
	 */
	public static int tick;
	public static int screenWidth;
	public static int screenHeight;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static boolean useBitmapFont;
	public static boolean debug;
	public static boolean purchaseEnabled;
	public static Displayable displayable;
	// 0 splash, 1 splash done, 2 playing, 3 game over, 240 the hero is dying
	public static int scene;
	public static int lastScene;

	// keys pressed before this frame, keys pressed since it began, and keys held now (bits of MathUtil.keyMask)
	private static int pressedMask;
	private static int newPresses;
	private static int downMask;

	public boolean paused;
	private Thread thread;
	private Screen current;

	// the event list being played, and where
	public Vector eventList;
	private int groupIndex;
	private int messageIndex;
	// what the list waits for: 0 nothing, 1 dialog, 2 camera or walk, 3 fade, 4 time, 5 key, 6 tutorial
	public byte waitFor;
	private int waitTimer;
	private int waitMask;
	// lists interrupted by a block that a choice or a check started, with their place and what they waited for
	private Vector callers = new Vector();
	// the state that a script leaves play in, 47 or a cut-scene
	public byte runState = 47;

	public boolean pendingEffect;
	public boolean dateCheckPending;
	public int[] sentTo = new int[2];

	public MainCanvas()
	{
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		displayable = this;
		Game.canvas = this;
	}

	/**
	 * Tests the presses taken at the start of this frame's update(). Consuming clears those bits,
	 * so a later check in the same frame sees no press.
	 */
	public static boolean keyHeld(int mask, boolean consume)
	{
		boolean held = (pressedMask & mask) != 0;
		if (held && consume)
			pressedMask &= ~mask;
		return held;
	}

	/**
	 * True from keyPressed until keyReleased, whichever frame it is.
	 */
	public static boolean keyDown(int mask, boolean consume)
	{
		return (downMask & mask) != 0;
	}

	public static boolean noKeyHeld(boolean consume)
	{
		return (pressedMask | downMask) == 0;
	}

	/**
	 * Also drops presses that update() has not yet taken, so none of them reaches the next frame.
	 */
	public static void clearKeys()
	{
		pressedMask = 0;
		newPresses = 0;
		downMask = 0;
	}

	// the payment canvas takes the display: forget the keys held now
	public static void suspendGame()
	{
		clearKeys();
	}

	protected void keyPressed(int keyCode)
	{
		int mask = MathUtil.keyMask(keyCode);
		// taken with the frame's presses in update(), so that none comes between its two steps
		synchronized (MainCanvas.class)
		{
			downMask |= mask;
			newPresses |= mask;
		}
	}

	protected void keyReleased(int keyCode)
	{
		downMask &= ~MathUtil.keyMask(keyCode);
	}

	protected void sizeChanged(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
	}

	public void pause()
	{
		paused = true;
		MusicPlayer.getInstance().stop();
		clearKeys();
	}

	protected void showNotify()
	{
		if (thread == null)
		{
			// The loop thread starts on the first show only. Later shows just resume from a pause,
			// and the music comes back only during play.
			thread = new Thread(this);
			thread.start();
		}
		if (paused)
		{
			paused = false;
			if (scene == 2)
				MusicPlayer.getInstance().play(MusicPlayer.currentTrack, true);
		}
	}

	protected void hideNotify()
	{
		clearKeys();
	}

	public void run()
	{
		current = SplashScreen.getInstance();
		current.load();
		current.enter();
		// The loop ends once GameMidlet.instance is null.
		while (GameMidlet.instance != null)
		{
			long start = System.currentTimeMillis();
			if (!paused)
			{
				update();
				repaint();
				serviceRepaints();
			}
			long spent = System.currentTimeMillis() - start;
			try
			{
				// Frames are paced to 60 ms. A frame that took 45 ms sleeps 15 ms; one that took
				// 60 ms or more still sleeps 1 ms.
				Thread.sleep(spent < 60 ? 60 - spent : 1);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	public void update()
	{
		synchronized (MainCanvas.class)
		{
			// Presses from the last frame that nothing consumed are dropped here.
			pressedMask = newPresses;
			newPresses = 0;
		}
		if (current != null)
		{
			current.update();
			// Until the splash sets scene 1, the splash alone is updated and painted.
			if (scene != 1)
				return;
			// a paint on the event thread waits until the splash is gone and play is set up
			synchronized (this)
			{
				Screen splash = current;
				current = null;
				splash.exit();
				splash.release();
				Game.start();
			}
			scene = 2;
			lastScene = 2;
			return;
		}
		tick++;
		if (scene == 3)
		{
			// On game over, any key press quits.
			if (pressedMask != 0)
				GameMidlet.quit();
		}
		else
			Game.update();
	}

	protected void paint(Graphics g)
	{
		synchronized (this)
		{
			if (current != null)
			{
				current.paint(g);
				return;
			}
			Game.paint(g);
		}
	}

	// the event list to play; a list set again goes on where it was
	public void setEventList(Vector events)
	{
		if (events == eventList)
			return;
		eventList = events;
		groupIndex = 0;
		messageIndex = 0;
		waitFor = 0;
	}

	// what the list waited for is done: go on with it
	public void refresh()
	{
		// States 18 and 19 hand play back to the state the script runs in.
		if (Game.state == 18 || Game.state == 19)
			Game.state = runState;
		waitFor = 0;
	}

	// plays an event list now, e.g. a boss's after-battle events
	public void playEvents(Vector events, byte kind, boolean b1, boolean b2)
	{
		// The current list is saved with its place and its wait. eventList is then cleared, so
		// setEventList always starts the new list from its beginning, even when it is the same
		// Vector.
		if (eventList != null)
			callers.addElement(new Object[] { eventList, new Integer(groupIndex), new Integer(messageIndex), new Byte(waitFor) });
		eventList = null;
		setEventList(events);
	}

	public void showMessage(String text)
	{
		Effect.addEffect(new Effect((byte) 10, Game.player.offsetX, (short) (Game.player.offsetY - 80), text));
	}

	public void showWarning(String text)
	{
		Game.warning = text;
		Game.warningTimer = 30;
	}

	// an item the hero used by himself: the HUD shows it with the warning, nothing more to do
	public void useItem(int itemId, byte kind)
	{
	}

	public void playEffect()
	{
		pendingEffect = false;
		refresh();
	}

	public void claimBonus()
	{
		dateCheckPending = false;
		refresh();
	}

	// runs the messages of the list until one of them waits
	public void runEvents()
	{
		// A carried-out message can set waitFor, which stops this loop, or it can start another
		// list.
		while (eventList != null && waitFor == 0)
		{
			if (groupIndex >= eventList.size())
			{
				eventList = null;
				if (callers.size() > 0)
				{
					Object[] caller = (Object[]) callers.lastElement();
					callers.removeElementAt(callers.size() - 1);
					eventList = (Vector) caller[0];
					groupIndex = ((Integer) caller[1]).intValue();
					messageIndex = ((Integer) caller[2]).intValue();
					// The resumed list's wait is restored, so a list that was waiting goes on
					// waiting.
					waitFor = ((Byte) caller[3]).byteValue();
				}
				else
				{
					runState = 47;
					// State 12 is left alone when the last list ends.
					if (Game.state != 12)
						Game.state = 47;
				}
				continue;
			}
			Object group = eventList.elementAt(groupIndex);
			// An element that is not a Vector counts as an empty group.
			if (!(group instanceof Vector) || messageIndex >= ((Vector) group).size())
			{
				groupIndex++;
				messageIndex = 0;
				continue;
			}
			// The index moves past the message before it runs, so a message that waits is not run
			// again when the list resumes.
			Message message = (Message) ((Vector) group).elementAt(messageIndex++);
			Game.carryOut(message);
		}
	}

	// runs the event block with the given @bid next; the list that asked goes on after it
	public void runBlock(int bid)
	{
		// Block ids are looked up as decimal text; an unknown id does nothing.
		Vector block = Game.findBlock(String.valueOf(bid));
		if (block != null)
			playEvents(block, (byte) 0, false, false);
	}

	public void waitFrames(int frames)
	{
		waitFor = 4;
		waitTimer = frames;
	}

	public void waitKey(int mask)
	{
		waitFor = 5;
		waitMask = mask;
	}

	// counts down what a list waits for by itself: time and keys
	public void updateWait()
	{
		// waitFrames(3) resumes on the third call. A count of 1 or less resumes on the first call.
		if (waitFor == 4 && --waitTimer <= 0)
			waitFor = 0;
		else if (waitFor == 5 && keyHeld(waitMask, true))
		{
			waitFor = 0;
			Game.picture = null;
			Game.warningTimer = 0;
		}
	}
}

/*
 * MIDlet entry point: the constructor creates the MainCanvas and gets the Display, startApp shows
 * the canvas, and pauseApp forwards the pause to it. The static instance lets other code call
 * quit, which shuts the MIDlet down and clears that reference.
 */
package xj.fm.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;

public class GameMidlet extends MIDlet
{
    public static GameMidlet instance;
    private static MainCanvas screen;
    private Display display;

    public GameMidlet()
    {
        instance = this;
        screen = new MainCanvas();
        display = Display.getDisplay(this);
    }

    protected void startApp()
    {
        display.setCurrent(screen);
    }

    protected void pauseApp()
    {
        screen.pause();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

    public static void quit()
    {
        try
        {
            // destroyApp is called directly because notifyDestroyed does not call it.
            instance.destroyApp(true);
            ((MIDlet) instance).notifyDestroyed();
        }
        catch (MIDletStateChangeException ex)
        {
            MIDletStateChangeException error = ex;
            ((Throwable) ex).printStackTrace();
        }
        instance = null;
    }
}

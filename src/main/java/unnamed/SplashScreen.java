/*
 * The startup screen. load reads game settings and a logo list, and update shows each logo for a
 * set number of updates, then waits for a key that turns music on or off. paint draws the current
 * logo, or the music prompt, on white. It is a lazily created singleton that release discards, so
 * a later getInstance builds a new object that needs load again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen
{
    // singleton instance
    private static SplashScreen instance;
    
    public static SplashScreen getInstance()
    {
        if(instance == null)
            instance = new SplashScreen();
        return instance;
    }
    
    /**
     * Index 0 is the centred prompt; 1 to 3 are the choices drawn at bottom left, centre and
     * right.
     */
    private String []manuText;
    private Vector splashImages = new Vector();
    private byte splashIndex;
    private byte splashStop;
    
	public final void enter() {}
	public final void exit() {}
	
	public final void load()
	{
		PurchaseManager.loadConfig();
        // load resources to memory
        manuText = new String[] { "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", "\u662f", "\u9ed8\u8ba4\u5426", "\u5426" };
        // Each logo stays up for 20 update calls.
        splashStop = 20;
        
        String initContent = MathUtil.readResourceText("/tt");
        // Null or empty /tt returns before the logos, the init.txt flags and the tips are read.
        if(initContent == null || initContent.equals(""))
            return;
            
        int index = 0;
        index = initContent.indexOf("=", initContent.indexOf("@gamename=", 0));
        SaveStore.setStoreName(initContent.substring(index + 1, initContent.indexOf("\r\n", index)));
        SaveStore.ensureStores();

        index = initContent.indexOf("=", initContent.indexOf("@logo=", 0));
        String imageNames = initContent.substring(index + 1, initContent.indexOf("\r\n", index));
        
        int lastIndex = 0;
        // Each name ends at ".png" and the next starts six characters later, past ".png" and a
        // two-character separator; in "a.png, b.png" the second name starts at index 7.
        while((index = imageNames.indexOf(".png", lastIndex)) != -1)
        {
            String name = imageNames.substring(lastIndex, index);
            Image splashImage = MathUtil.loadImage("/" + name + ".png");
            splashImages.addElement(splashImage);
            lastIndex = index + 6;
        }

        String debug;
        if((debug = MathUtil.getResourceValue("/provide/init.txt", "@isDebug")) != null && !debug.equals(""))
        {
            if(debug.equals("true"))
                MainCanvas.debug = true;
            else if(debug.equals("false"))
                MainCanvas.debug = false;
        }
        
        String bitmapFont;
        if((bitmapFont = MathUtil.getResourceValue("/provide/init.txt", "@isBitmapFont")) != null && !bitmapFont.equals(""))
            MainCanvas.useBitmapFont = bitmapFont.equals("true");

        String moveSpeed;
        if((moveSpeed = MathUtil.getResourceValue("/provide/init.txt", "@moveSpeed")) != null && !moveSpeed.equals(""))
            Actor.moveSpeed = Byte.parseByte(moveSpeed);

        String tips = MathUtil.readResourceText("/provide/tips.txt");
        // The tips file holds @count=N, then N "@tips=" lines ended by CRLF, each searched for
        // after the previous match.
        int startPos = tips.indexOf("@count=", 0);
        int endPos = tips.indexOf("=", startPos);
        int count = Integer.parseInt(tips.substring(endPos + 1, tips.indexOf("\r\n", endPos)));
        Game.tips = new String[count];

        for(int i = 0; i < count; i++)
        {
            endPos = tips.indexOf("=", tips.indexOf("@tips=", endPos));
            String str = tips.substring(endPos + 1, tips.indexOf("\r\n", endPos));
            Game.tips[i] = str;
        }
	}
	
	public final void update()
	{
	    // With two logos, 20 updates count down, the next shows logo 1 and adds 20, 20 more count
	    // down, and the next moves past the last logo with no delay, leaving the prompt.
	    if(splashStop > 0)
	    {
	        splashStop--;
	        return;
	    }
	    else if(splashIndex < splashImages.size())
	    {
	        splashIndex++;
	        if(splashIndex != splashImages.size())
                splashStop += 20;
	    }
        else if(MainCanvas.keyHeld(32768, true))
        {
            MusicPlayer.musicEnabled = true;
            MusicPlayer.volume = 3;
            MainCanvas.scene = 1;
        }
        else if(MainCanvas.keyHeld(81920, true))
        {
            MusicPlayer.musicEnabled = false;
            MusicPlayer.volume = 0;
            MainCanvas.scene = 1;
        }
	}
	
	public final void paint(Graphics g)
	{
	    MathUtil.fillScreen(g, 0xffffff);
	    
	    if(splashIndex < splashImages.size())
	        g.drawImage((Image)splashImages.elementAt(splashIndex), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	    else
	    {
            g.setColor(0);
	        g.drawString(manuText[0], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
	        g.drawString(manuText[1], 2, MainCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	        g.drawString(manuText[2], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
	        g.drawString(manuText[3], MainCanvas.screenWidth - 2, MainCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	    }
	    
	    // In Game.state 12 the game's own render is drawn over the splash.
	    switch(Game.state)
	    {
        case 12:
            Game.render(g);
            break;
        }
	}
	
	public final void release()
	{
	    // Drops the text and images so the explicit gc call can reclaim them.
	    manuText = null;
	    splashImages.removeAllElements();
	    instance = null;
	    System.gc();
	}
}

/*
 * Darkens the screen by stacking a translucent black tile `level` times, for a stepped fade in or
 * out. startFade sets the direction and starting level, and each paintFade moves level two steps
 * toward its goal and then draws. updateFade sees when the goal is reached, stops, calls
 * Game.finish and, if chaining was asked for, reapplies the canvas event list and refreshes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Level based fade in/out effect

public final class Fade 
{
    private static boolean active;
    private static boolean fadeIn;        // fade in or out
    private static boolean chain;         // after fade completes, switch to the next screen
    private static int level = 0;         // level == 0: no fade, level == max: completely faded
    private static int maxLevel = 15;

    // fade out tile
    private static Image tile;
    private static Graphics tileG;
    static
    {
        // Solid black is drawn first and read back, so the mask below leaves black pixels with
        // only a small alpha; each layer then only partly covers what lies beneath.
        tile = Image.createImage(50, 50);        
        tileG = tile.getGraphics();
        tileG.setColor(0x000000);
        tileG.fillRect(0, 0, tile.getWidth(), tile.getHeight());
        
        int w = tile.getWidth();
        int h = tile.getHeight();
        int []data = new int[w * h];
        tile.getRGB(data, 0, w, 0, 0, w, h);

        int size = data.length;
        for (int i = 0; i < size; i++) 
        {
            // keep part of the alpha, erase the colour channels
            data[i] &= 0x30000000;
        }
        tile = Image.createRGBImage(data, w, h, true);
    }

    public static void startFade(boolean startIn, boolean continueFade)
    {
        active = true;
        fadeIn = startIn;
        chain = continueFade;
        // Fade in starts fully dark at maxLevel; fade out starts clear at 0.
        if(fadeIn)
            level = maxLevel;
        else
            level = 0;
    }

    public static void updateFade()
    { 
        if (!active) return;

        if(fadeIn)
        {
            // The level is moved only by paintFade, so the end is seen on the update after the
            // paint that reaches the bound.
            if(level <= 0)
            {
                active = false;
                Game.finish();
                if(chain)
                {
                    Game.canvas.setEventList(Game.canvas.eventList);
                    Game.canvas.refresh();                 
                }
            }
        } 
        else 
        {
            if (level >= maxLevel) 
            {
                active = false;
                Game.finish();
                if(chain)
                {
                    Game.canvas.setEventList(Game.canvas.eventList);
                    Game.canvas.refresh();                 
                }
            }
        }
    }

    public static void paintFade(Graphics g)
    {      
        if (!active) return;

        Graphics mg = g;
        MathUtil.clipToScreen(g);
    
        // Step the fade level once per paint.
             
        if(fadeIn)
        {
            // Fading in from 15 goes 13, 11, ..., 1, then clamps to 0 on the eighth paint.
            level -= 2;
            if (level < 0) 
                level = 0;
        } 
        else 
        {
            level += 2;
            if (level > maxLevel) 
                level = maxLevel;
        }

        int tileWidth = tile.getWidth ();
        int tileHeight = tile.getHeight();
        int xTiles = MainCanvas.screenWidth / tileWidth;
        int yTiles = MainCanvas.screenHeight / tileHeight;
        // An extra column and row cover any remainder; a 240-pixel width gives 4 + 1 = 5 tiles,
        // 250 pixels.
        xTiles++;
        yTiles++;

        int pass, x, y;
        for (pass = 0 ; pass < level ; ++pass) 
        {     
            for( x=0 ; x < xTiles ; ++x ) 
            {
                for( y=0 ; y < yTiles ; ++y ) 
                {
                    mg.drawImage(tile, x*tileWidth , y*tileHeight,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // From level 14 the screen is solid black; fading out from 0 reaches it on the seventh
        // paint.
        if (level >= maxLevel - 1) 
        {
            mg.setColor(0x000000);
            mg.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        }
        MathUtil.clipToScreen(mg);
    }
}

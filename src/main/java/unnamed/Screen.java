/*
 * Lifecycle callbacks shared by screens: enter, exit, load, update, paint and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Screen Interface
public interface Screen
{
    void enter();
    void exit();
    
    void load();
    void update();
    void paint(Graphics g);
    void release();
}

/*
 * A placed prop with a position, a type and an animation resolved through PropTable when it is
 * built. getBounds turns the current frame into a world-space rectangle and, for type 1 props,
 * tags which side a given actor is on.
 */
package unnamed;

public final class PropSprite 
{ 
    public byte type;
    public byte state;
    public short x, y;
    public int[] frames;
    
    public Animation anim;
    public byte frameIndex;
    public short animId;
    
    public Hitbox bounds;
    
    public PropSprite(int id, int animID, byte type, short x, short y, int[] frames)
    {
        this.type = type;
        this.x = x;
        this.y = y;
        this.frames = frames;
        this.anim = PropTable.getById(id);        
    }
    
    public final Hitbox getBounds(Actor actor)
    {
        // bounds is reused and overwritten on each call; frameIndex and animId fill the argument
        // slots findHitbox uses for action and frame.
        bounds = Animation.getFrameRect(anim, frameIndex, animId, false, false);
        bounds.setPosition(x + bounds.x, y + bounds.y);
        if(actor != null && type == 1)
        {
            Hitbox theirBounds = null;
            short XMid = 0;
            if(actor.type == 0)
            {
                theirBounds = ((Player)actor).currentRect;
                XMid = ((Player)actor).offsetX;
            }
            else if(actor.type == 1)
            {
                theirBounds = ((Minion)actor).currentRect;
                XMid = ((Minion)actor).offsetX;
            }
            else if(actor.type == 3)
            {
                theirBounds = ((Monster)actor).getBounds();
                XMid = ((Monster)actor).offsetX;
            }
            
            // Type 1 when the actor's bottom is at or above the prop's top; otherwise 3 or 4 by
            // offsetX against the prop's centre. With x 100 and width 40 the centre is 120, so
            // offsetX 110 gives 3.
            if(theirBounds.y + theirBounds.height <= bounds.y)
                bounds.type = 1;
            else if(XMid <= bounds.x + (bounds.width >> 1))
                bounds.type = 3;
            else
                bounds.type = 4;
        }
        
        return bounds;
    }
}

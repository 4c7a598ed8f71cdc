/*
 * Non-combat actor placed at a given position with a role animation, offering facing helpers and a
 * frame-sized bounds box.
 */
package unnamed;

public final class Npc extends Actor {
    public Animation sprite;

    public Npc(byte npcType, int id, short x, short y) {
        super((byte) 2);
        this.paused = true;

        this.selectedIndex = id;
        this.sprite = Actor.getRoleAnimation(id);

        this.setOffset(x, y);
        this.setActiveFlag(true);
        this.setAction((byte) 0);
    }

    public final void reset() {
        this.ready = false;
        this.speed = 0;
        Game.canvas.setEventList(Game.canvas.eventList);
        Game.canvas.refresh();
    }

    public final void faceLeft() {
        this.setAction((byte) 0);
        // Always leaves active false, so kind becomes 2.
        this.active = this.active ? !this.active : this.active;
        this.kind = this.active ? (byte) 1 : (byte) 2;
    }

    public final void faceRight() {
        this.setAction((byte) 0);
        // Always leaves active true, so kind becomes 1.
        this.active = this.active ? this.active : !this.active;
        this.kind = this.active ? (byte) 1 : (byte) 2;
    }

    public final Hitbox getBounds() {
        this.currentRect = Animation.getFrameRect(this.sprite, this.action, this.actionFrame, this.active, false);
        // The frame's own x/y offset is replaced by the position rather than added to it.
        this.currentRect.setPosition(this.offsetX, this.offsetY);
        return this.currentRect;
    }
}

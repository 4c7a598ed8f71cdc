package unnamed;

import javax.microedition.lcdui.Graphics;

// A projectile or skill effect. Shots of monsters and bosses hit the hero: 2-4, 20, 23 and 26 fly forward from where
// they are set, going down by originY - originX (from the owner's feet or top to the hero's feet) on their way; 24, 25,
// 27 and 28 hang where they are set while in mode 0, then fall in mode 1, those with an origin down to originY.
// The hero's skills (11 spell, 12 transform, 13 summon, 14 cloud) strike the monsters around him.
public final class AttackEffect {
	public byte type;
	public boolean active;
	public boolean facingRight;
	public short delay;
	public byte phase;
	public byte style;
	private short x, y;
	private short originX, originY;
	private short timer;
	private Hitbox box = new Hitbox();

	public AttackEffect(byte type) {
		this.type = type;
	}

	public final void setOrigin(short originX, short originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public final void setPosition(short x, short y) {
		this.x = x;
		this.y = y;
		this.timer = 0;
		this.phase = 0;
	}

	public final void setMode(byte style) {
		this.style = style;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setFlipped(boolean facingRight) {
		this.facingRight = facingRight;
	}

	public final boolean isMoving() {
		return active && delay <= 0;
	}

	// side 0: the owner is a monster and the effect hurts the hero; side 1: the hero's skill hurts the monsters
	public final void update(Player player, int damage, byte side, Actor owner, ItemConfig config) {
		if (side == 1) {
			// Reach is 80 for the spell, 40 for the transform, and otherwise the width of the
			// screen. The box is 2*reach wide around the owner, from 120 above to 20 below.
			int reach = type == 11 ? 80 : type == 12 ? 40 : MainCanvas.screenWidth;
			if (type == 14) {
				if (!active)
					return;
				// The cloud lasts 60 frames. The other skills have no timer and strike on every
				// call.
				if (++timer > 60)
					active = false;
			}
			box.set(owner.offsetX - reach, owner.offsetY - 120, reach << 1, 140);
			if (type == 13 || type == 14)
				box.set(GameMap.cameraX, GameMap.cameraY, MainCanvas.screenWidth, MainCanvas.screenHeight);
			for (int i = 0; i < Game.monsters.size(); i++) {
				Minion monster = (Minion) Game.monsters.elementAt(i);
				monster.attack(player, box, player.currentRect, damage, (byte) 3, config);
			}
			if (Game.boss != null)
				Game.boss.takeHit(player, box, player.currentRect, damage, (byte) 5, config);
			return;
		}
		if (!active)
			return;
		if (delay > 0) {
			delay--;
			return;
		}
		// The fallers are every type from 24 up except 26.
		boolean falls = type >= 24 && type != 26;
		if (falls) {
			if (style == 0)
				return;
			y += 10;
		} else {
			x += facingRight ? 6 : -6;
			if (timer < 16)
				y += (originY - originX) / 16;
		}
		// A shot ends after 40 frames, and a faller with an origin ends once it passes originY.
		if (++timer > 40 || falls && originY > 0 && y > originY) {
			active = false;
			return;
		}
		box.set(x - 6, y - 6, 12, 12);
		if (MathUtil.intersects(box, player.currentRect)) {
			player.onHit(owner, box, owner.currentRect, damage, (byte) 10);
			// A shot hits the hero once at most.
			active = false;
		}
	}

	public final void draw(Graphics g) {
		if (!active || delay > 0)
			return;
		if (type == 14) {
			g.setColor(0xDDDDFF);
			g.fillRoundRect(x - 60, y - 20, 120, 30, 20, 20);
			return;
		}
		g.setColor(0xFFAA00);
		g.fillArc(x - 6 - GameMap.cameraX, y - 6 - GameMap.cameraY, 12, 12, 0, 360);
	}
}

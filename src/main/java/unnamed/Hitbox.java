package unnamed;

// A rectangle in map coordinates: map collision boxes, frame rects and trigger areas
public final class Hitbox {
	public int x;
	public int y;
	public int width;
	public int height;
	// collision kind of a map box: 1 floor, 2 ceiling, 3/4 walls, 5 drop-through floor, 6 gem, 7 coin
	public byte type;

	public Hitbox() {
	}

	public Hitbox(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

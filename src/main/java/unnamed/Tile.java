package unnamed;

// One cell of a tile layer: column, row and the tile frame drawn there
public final class Tile {
	public byte offsetX;
	public byte offsetY;
	public short index;
}

/*
 * Plain record of one region entry, filled by GameData.loadRegions.
 */
package unnamed;

public final class Region
{
	public short id;

	public byte flags;

	public short x;

	public short y;

	public byte anchorX;

	public byte anchorY;

	public short width;

	public short height;
}

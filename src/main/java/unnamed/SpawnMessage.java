/*
 * Message of fixed type 1, created already marked done, carrying an index, a spawn type and a
 * Hitbox.
 */
package unnamed;

import java.util.Vector;

public final class SpawnMessage extends Message
{
	public int index;

	public byte type;

	public Vector entries;

	public Vector     links;
	public Hitbox info;

	public SpawnMessage(short type, int index, short left, short top, short right, short bottom, byte spawnType)
	{
		super((short) 1);
		this.index = -1;

		this.done = true;
		this.index = index;
		this.info = new Hitbox();
		this.info.x = left;
		this.info.y = top;
		// Right and bottom are stored unchanged into the width and height fields.
		this.info.width = right;
		this.info.height = bottom;
		this.type = spawnType;
	}
}

/*
 * Message of fixed type 4 carrying three short coordinates; the type argument is not used.
 */
package unnamed;

public final class PositionMessage extends Message
{
	public short x;

	public short y;

	public short z;

	public PositionMessage(short type, short x, short y, short z)
	{
		super((short) 4);

		this.x = x;
		this.y = y;
		this.z = z;
	}
}

package unnamed;

// STAGE_CHANGE_EVENT: go to map "stage" and appear at (x, y) facing dir (1 left, 2 right)
public final class StageChangeEvent extends Message
{
	public short stage;
	public byte dir;
	public short x;
	public short y;

	/**
	 * type goes to Message; the other four fields are stored as given, with no range check.
	 */
	public StageChangeEvent(short type, short stage, byte dir, short x, short y)
	{
		super(type);
		this.stage = stage;
		this.dir = dir;
		this.x = x;
		this.y = y;
	}
}

package unnamed;

/**
 * Only the kind byte is kept; the event name and its value are read and then dropped.
 */
public final class ExtraInfo
{
	// 1: ubyte
	// 2: short
	// 3: int
	// 4: UTF-8
	public short kind;
}

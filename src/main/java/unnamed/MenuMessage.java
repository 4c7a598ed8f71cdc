/*
 * Message of fixed type 5 holding a code, a name, and options with matching values; the type
 * argument is not used.
 */
package unnamed;

public final class MenuMessage extends Message
{
	public int code;

	public String name;

	public String[] options;

	public int[] values;

	public MenuMessage(short type, int code, String name, String[] options, int[] values)
	{
		super((short) 5);
		this.code = code;
		this.name = name;
		this.options = options;
		this.values = values;
	}
}

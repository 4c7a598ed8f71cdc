/*
 * Base message: a type code plus a done flag that starts false.
 */
package unnamed;

public class Message
{
	public boolean done;

	public short type;

	public Message(short type)
	{
		this();

		this.done = false;

		this.type = type;
	}

	public Message()
	{
		super();
		this.done = false;
	}
}

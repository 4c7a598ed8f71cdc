package unnamed;

public class Message2
{
	public boolean done;

	public short type;

	public Message2(short type)
	{
		this();

		this.done = false;

		this.type = type;
	}

	public Message2()
	{
		super();
		this.done = false;
	}
}

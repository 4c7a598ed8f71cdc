/*
 * Message carrying a general payload of a flag, a text, a title and up to five integers. Each
 * constructor fills only the fields it takes and leaves the rest at their defaults. Most
 * constructors pass their type argument to Message, but four ignore it and pass a fixed type code
 * instead.
 */
package unnamed;

public final class DataMessage extends Message
{
	public boolean enabled;

	public String message;

	public String title;

	public int value;
	public int maxValue;
	public int tag;
	public int extra;
	public int rate;

	public DataMessage(short type)
	{
		super(type);
	}

	public DataMessage(short type, boolean enabled)
	{
		super(type);
		this.enabled = enabled;
	}

	public DataMessage(short type, String message)
	{
		// The type argument is not used; this text-only form is always type 49.
		super((short) 49);
		this.message = message;
	}

	public DataMessage(short type, int value)
	{
		super(type);
		this.value = value;
	}

	public DataMessage(short type, int value, int maxValue)
	{
		super(type);
		this.value = value;
		this.maxValue = maxValue;
	}

	public DataMessage(short type, int value, int maxValue, int tag)
	{
		super(type);
		this.value = value;
		this.maxValue = maxValue;
		this.tag = tag;
	}

	public DataMessage(short type, int value, int maxValue, int tag, int extra, String message)
	{
		// Always type 50, whatever type is given.
		super((short) 50);
		this.value = value;
		this.maxValue = maxValue;
		this.tag = tag;
		this.extra = extra;
		this.message = message;
	}

	public DataMessage(short type, int value, int maxValue, int tag, int extra)
	{
		super(type);
		this.value = value;
		this.maxValue = maxValue;
		this.tag = tag;
		this.extra = extra;
	}

	public DataMessage(short type, int value, int maxValue, int tag, int extra, int rate)
	{
		super(type);
		this.value = value;
		this.maxValue = maxValue;
		this.tag = tag;
		this.extra = extra;
		this.rate = rate;
	}

	public DataMessage(short type, String message, int value)
	{
		super(type);
		this.message = message;
		this.value = value;
	}

	public DataMessage(short type, String message, int value, int maxValue, int tag)
	{
		// Always type 44, whatever type is given.
		super((short) 44);
		this.message = message;
		this.value = value;
		this.maxValue = maxValue;
		this.tag = tag;
	}

	public DataMessage(short type, String message, String title)
	{
		// Always type 52; the type argument is ignored.
		super((short) 52);

		this.message = message;
		this.title = title;
	}
}

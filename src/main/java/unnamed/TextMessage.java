/*
 * Message of fixed type 0 pairing a text with an Actor, an amount and a flag; the type argument is
 * not used.
 */
package unnamed;

public final class TextMessage extends Message
{
	public String text;

	public Actor actor;

	public boolean enabled;

	public int amount;

	public TextMessage(short type, String text, Actor actor, int amount, boolean enabled)
	{
		super((short) 0);

		this.text = text;
		this.actor = actor;
		this.amount = amount;
		this.enabled = enabled;
	}
}

package billing;

// STAND-IN for the SMS operator's billing service, which cannot be had here. It would charge the player for a
// payment message; this stand-in answers "not charged" to every message. Only a test's own call may change that.
public final class SmsOperator
{
	private static boolean charging;

	// for tests only: makes the operator answer "charged" from now on
	public static void chargeForTest(boolean on)
	{
		charging = on;
	}

	// the operator's answer to a message that was sent
	public static boolean charged(String address, String text)
	{
		System.out.println("SMS operator stand-in: " + address + " \"" + text + "\" " + (charging ? "charged" : "not charged"));
		return charging;
	}
}

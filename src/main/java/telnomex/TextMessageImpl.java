/*
 * Holds one text message: the constructor fixes its type and first address, setters replace
 * address and text, and getters return the stored values.
 */
package telnomex;

import java.util.Date;

// A text SMS of the emulator SMS library
public class TextMessageImpl implements javax.wireless.messaging.TextMessage {
	private final String type;
	private String address;
	private String payloadText;
	private Date timestamp;

	public TextMessageImpl(String type, String address) {
		this.type = type;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getPayloadText() {
		return payloadText;
	}

	/**
	 * Stores the string as given, so a null text is kept and later returned by getPayloadText.
	 */
	public void setPayloadText(String text) {
		payloadText = text;
	}
}

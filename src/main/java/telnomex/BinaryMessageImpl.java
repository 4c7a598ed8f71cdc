/*
 * Holds one binary message: the constructor fixes its type and first address, setters replace
 * address and payload, and getters return the stored values.
 */
package telnomex;

import java.util.Date;

// A binary SMS of the emulator SMS library
public class BinaryMessageImpl implements javax.wireless.messaging.BinaryMessage {
	private final String type;
	private String address;
	private byte[] payloadData;
	private Date timestamp;

	public BinaryMessageImpl(String type, String address) {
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

	/**
	 * Returns the very array passed to setPayloadData, so later changes by the caller show here.
	 */
	public byte[] getPayloadData() {
		return payloadData;
	}

	public void setPayloadData(byte[] data) {
		payloadData = data;
	}
}

/*
 * Simulates a messaging connection. `send` rejects a null message, prints two console lines around
 * a fixed 500 ms pause, and returns. `receive` always throws. Messages come from the type-keyed
 * factory, and its two-argument form also sets the address.
 */
package telnomex;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements
		javax.wireless.messaging.MessageConnection {
	private final String type;
	private static final long TIMER_LENGTH = 500L;

	public MessageConnectionImpl(String Type) {
		type = Type;
		listener = null;
	}

	/**
	 * Returns a TextMessageImpl for "text", a BinaryMessageImpl for "binary", and null for any
	 * other type, including null.
	 */
	public Message newMessage(String type) {
		Message retMessage = null;
		if ("text".equals(type)) {
			retMessage = new TextMessageImpl(type, null);
		} else if ("binary".equals(type)) {
			retMessage = new BinaryMessageImpl(type, null);
		}
		return retMessage;
	}

	private MessageListener listener;

	public void send(Message data) throws IOException, InterruptedIOException {
		if (data == null) {
			throw new java.lang.IllegalArgumentException(
					"parameter can not be null");
		}
        System.out.println("开始发送短信,请等待"+TIMER_LENGTH + "毫秒...");
		
		try {
			// An interrupt during the pause is swallowed, so send still finishes normally and
			// prints the completion line.
			Thread.sleep(TIMER_LENGTH);
		} catch (InterruptedException ie) {

		}
		
		System.out.println("发送完毕，请查看模拟器所显示的结果");
		// 短信库，向模拟器控制台输出短信

	}

	public void close() throws IOException {
	}

	public Message newMessage(String type, String address) {
		// The address is set only when the type was recognised; unknown types still return null.
		Message retMessage = newMessage(type);
		if (retMessage != null)
			retMessage.setAddress(address);
		return retMessage;
	}

	public int numberOfSegments(Message msg) {
		return 1;
	}

	public Message receive() throws IOException, InterruptedIOException {
		throw new IOException("no incoming messages");
	}

	public void setMessageListener(MessageListener l) throws IOException {
		listener = l;
	}

}

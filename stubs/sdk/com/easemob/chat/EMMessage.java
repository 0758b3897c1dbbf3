// Stand-in for the chat SDK: a chat message (sender, receiver, text body, time, direction).
package com.easemob.chat;

public class EMMessage {
	/**
	 * Only TXT exists in this stub, unlike the chat SDK, which also has image, voice, video,
	 * location, file and command types.
	 */
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private final Type type;
	public Direct direct;
	private String from;
	private String to;
	private MessageBody body;
	private final long msgTime = System.currentTimeMillis();
	boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public long getMsgTime() {
		return msgTime;
	}
}

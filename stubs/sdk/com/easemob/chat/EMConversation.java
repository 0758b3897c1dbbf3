// Stand-in for the chat SDK: the in-process conversation with one peer (its messages and unread count).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The peer's id. */
	public String getUserName() {
		return userName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.unread) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message of the conversation as read. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}

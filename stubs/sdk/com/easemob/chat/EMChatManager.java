// Stand-in for the chat SDK: sign-in accepts any non-empty account; conversations and messages live in this process.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no chat server: callbacks run at once on the caller's thread. A peer's message comes in
 * through {@link #receiveMessage(EMMessage)}; connection changes through {@link #notifyConnected()}
 * and {@link #notifyDisconnected(int)}.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final Set<String> accounts = new HashSet<String>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null
				|| password.length() == 0) {
			if (callback != null) {
				callback.onError(-1, "invalid username or password");
			}
			return;
		}
		currentUser = username;
		if (callback != null) {
			callback.onSuccess();
		}
		notifyConnected();
	}

	/** Signs out and drops the signed-in user's conversations. */
	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
	}

	public void createAccountOnServer(String username, String password)
			throws EaseMobException {
		if (username == null || username.length() == 0 || password == null
				|| password.length() == 0) {
			throw new EaseMobException("invalid username or password");
		}
		synchronized (accounts) {
			if (!accounts.add(username)) {
				throw new EaseMobException("user already exists");
			}
		}
	}

	/** Nothing to load: the conversations are held in memory. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public void activityResumed() {
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void registerEventListener(EMEventListener listener,
			EMNotifierEvent.Event[] events) {
		synchronized (eventListeners) {
			eventListeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (eventListeners) {
			eventListeners.remove(listener);
		}
	}

	/**
	 * The conversation with the given peer, created empty if there is none yet. Throws when chat is
	 * not signed in or the peer is null; callers take that as a chat login failure.
	 */
	public synchronized EMConversation getConversation(String username) {
		if (currentUser == null) {
			throw new IllegalStateException("chat is not logged in");
		}
		if (username == null) {
			throw new IllegalArgumentException("no chat peer");
		}
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** The conversations that hold at least one message, keyed by peer id. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> result = new Hashtable<String, EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getLastMessage() != null) {
				result.put(conversation.getUserName(), conversation);
			}
		}
		return result;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Stores the message in the conversation with its receiver (setReceipt) and reports success. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String user = currentUser;
		if (user == null || message.getTo() == null) {
			if (callback != null) {
				callback.onError(-1, user == null ? "chat is not logged in" : "no receiver");
			}
			return;
		}
		message.setFrom(user);
		message.direct = EMMessage.Direct.SEND;
		getConversation(message.getTo()).addMessage(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * A message from a peer (its sender set with setFrom) arrives: it is stored unread in the
	 * conversation with the sender and the listeners registered for EventNewMessage are told.
	 */
	public void receiveMessage(EMMessage message) {
		String user = currentUser;
		if (user == null) {
			throw new IllegalStateException("chat is not logged in");
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.unread = true;
		if (message.getTo() == null) {
			message.setReceipt(user);
		}
		getConversation(message.getFrom()).addMessage(message);
		EMNotifierEvent event = new EMNotifierEvent(
				EMNotifierEvent.Event.EventNewMessage, message);
		EMEventListener[] listeners;
		synchronized (eventListeners) {
			listeners = eventListeners.keySet().toArray(new EMEventListener[0]);
		}
		for (EMEventListener listener : listeners) {
			List<EMNotifierEvent.Event> events;
			synchronized (eventListeners) {
				events = eventListeners.get(listener);
			}
			if (events != null && events.contains(event.getEvent())) {
				listener.onEvent(event);
			}
		}
	}

	public void notifyConnected() {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	/** error: -1023 account removed, -1014 signed in elsewhere, any other a lost connection. */
	public void notifyDisconnected(int error) {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}
}

// Stand-in for the chat SDK: listener for chat events (see EMChatManager.registerEventListener).
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}

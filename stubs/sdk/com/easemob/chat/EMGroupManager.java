// Stand-in for the chat SDK: group chats; the app has none, so loading groups does nothing.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}

// Stand-in for the chat SDK: SDK entry; there is nothing to start, so it only takes the app's calls.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppInited() {
	}
}

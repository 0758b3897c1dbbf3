// Stand-in for the chat SDK: listener told when the chat connection comes up or goes down.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error: -1023 account removed, -1014 logged in on another device, others a lost connection. */
	void onDisconnected(int error);
}

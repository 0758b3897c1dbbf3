/*
 * Adds a list of foreground screens to the chat helper. A single static listener, registered in
 * onInit, passes new messages to the notifier only while that list is empty. Every method that
 * touches the list is synchronized on the helper.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat helper. Screens in the foreground push themselves (onResume) and pop themselves
 * (onStop); while one is there it handles new messages itself, otherwise the helper notifies.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private static final EMEventListener backgroundListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// The helper is looked up when each event arrives rather than captured.
			DemoHXSDKHelper helper = (DemoHXSDKHelper) getInstance();
			if (helper != null && !helper.hasForegroundActivities()) {
				helper.getNotifier().onNewMsg((EMMessage) event.getData());
			}
		}
	};

	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public synchronized void onInit(Context context) {
		super.onInit(context);
		EMChatManager.getInstance().registerEventListener(backgroundListener,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	public synchronized void pushActivity(Activity activity) {
		// A screen pushed twice is listed once, with the newest at the front.
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		// Removing a screen that is not listed does nothing.
		activityList.remove(activity);
	}

	public synchronized boolean hasForegroundActivities() {
		return !activityList.isEmpty();
	}
}

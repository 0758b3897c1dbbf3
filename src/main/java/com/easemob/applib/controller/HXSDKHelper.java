package com.easemob.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXNotifier;
import com.easemob.chat.EMChatManager;

/**
 * The app's chat helper: keeps the chat account (persisted in SharedPreferences) and the
 * new-message notifier. The subclass created by the application is the single instance.
 */
public abstract class HXSDKHelper {
	private static final String PREF_NAME = "hx_sdk";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PASSWORD = "hx_password";

	private static HXSDKHelper me;

	protected Context appContext;
	private HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
		notifier = new HXNotifier();
		notifier.init(appContext);
		// A saved account signs in again, as after a restart.
		if (isLogined()) {
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
		}
	}

	/** True while a chat account is saved (signed in and not logged out). */
	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** Signs out of chat, forgets the saved account and clears the notification. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setHXId(null);
		setPassword(null);
		notifier.reset();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void setHXId(String hxId) {
		getPreferences().edit().putString(KEY_HX_ID, hxId).commit();
	}

	public String getHXId() {
		return getPreferences().getString(KEY_HX_ID, null);
	}

	public void setPassword(String password) {
		getPreferences().edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getPassword() {
		return getPreferences().getString(KEY_PASSWORD, null);
	}

	private SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}

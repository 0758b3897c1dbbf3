/*
 * Startup router. initView starts a background thread that, when the chat SDK is logged in, loads
 * local groups and conversations and then signals the handler. The handler sends first-run users
 * to SplashActivity; everyone else gets a token request. onConectOver stores a valid token and
 * always goes on to initentMethod, which opens HomePageActivity for a logged-in user with a
 * non-empty id and LoginActivity otherwise.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.SystemLog;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.HashMap;

public class IndexActivity extends SuperActivity {
	private String deviceId;
	private String userId;
	/**
	 * Delay used when the chat SDK is not logged in; zero means the handler runs as soon as the
	 * message is processed.
	 */
	private static final int sleepTime = 0;
	private double geoLat;
	private double geoLng;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can start activities on behalf of the background thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(GardetraPreferenceManager.getGuideFlag()){
				// Both branches request a token; the login state is checked again in
				// initentMethod.
				if(UserDataManager.getUserInstance().isLogin()){
					getToken(userId, deviceId);
				} else {
					getToken(userId, deviceId);
				}
			} else {
				startActivity(CreateIntent(SplashActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_layout);
		MyApplication.addActivity(this);
		deviceId = GardetraPreferenceManager.getDeviceID();
		// Both values are read once here and used later by the handler and initentMethod.
		userId = UserDataManager.getUserInstance().getUserId();
		SystemLog.systemFlag = true;
	}

	@Override
	public void onClick(View v) {

	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// Only token responses are handled here.
		if (type == GardetraDefine.get_token) {
			if (decode.isLoadOk()) {
				CommonDataInfo dataInfo = decode.getDataInfo();
				int expires_in = dataInfo.getInt("expires_in");
				String access_token = dataInfo.getString("access_token");
				// The token is saved only when it is present and its expiry is non-zero, but
				// navigation continues in every case, so a failed token request never blocks
				// startup.
				if (access_token != null && expires_in != 0) {
					GardetraPreferenceManager.setToken(access_token);
					initentMethod();
				} else {
					initentMethod();
				}
			} else {
				initentMethod();
			}
		}

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {

	}

	/**
	 * The account is left out when userId is null or empty; unionstr is always sent.
	 */
	public void getToken(String userId, String deviceId) {
		String url = GardetraDefine.getUrl(GardetraDefine.get_token);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		if (userId != null && !userId.equals("")) {
			dataMap.put("account", userId);
		}
		dataMap.put("unionstr", deviceId);
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.get_token, this);
	}

	@Override
	public void initView() {
		// Loading the chat data happens on a worker thread, and the handler brings control back to
		// the main thread.
		new Thread(new Runnable() {
			public void run() {
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					// 加载本地群聊和会话
					long start = System.currentTimeMillis();
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					long costTime = System.currentTimeMillis() - start;
					// The extra wait equals the load time. For example, a 300 ms load is followed
					// by a further 300 ms before the handler runs, and a load measured as 0 ms
					// sends the message at once.
					if (costTime > 0) {
						handler.sendEmptyMessageDelayed(0, costTime);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessageDelayed(0, sleepTime);
				}
			}
		}).start();
	}

	//环信登录的方法
	public void huanxinLogin(final String currentUsername,
			final String currentPassword) {
		// call login method
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {
					// Saves the credentials on the application object, loads local groups and
					// conversations (a failure there is only printed), then sets the user's
					// nickname.
					@Override
					public void onSuccess() {
						MyApplication.getInstance().setUserName(currentUsername);
						MyApplication.getInstance().setPassword(currentPassword);
						try {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}
						EMChatManager.getInstance().updateCurrentUserNick(
								MyApplication.currentUserNick.trim());
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						// The failure toast is shown through runOnUiThread so it is displayed on
						// the main thread whatever thread delivers the callback.
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils
										.showShortToast("聊天登录失败,聊天功能暂不可用");
							}
						});
					}
				});

	}

	/**
	 * Every branch finishes this activity after starting the next one, so Back does not return to
	 * this router.
	 */
	public void initentMethod() {
		if (UserDataManager.getUserInstance().isLogin()) {
			if (userId != null && !userId.equals("")) {
				startActivity(CreateIntent(HomePageActivity.class));
				finish();
			} else {
				startActivity(CreateIntent(LoginActivity.class));
				finish();
			}
		} else {
			startActivity(CreateIntent(LoginActivity.class));
			finish();
		}
	}
}

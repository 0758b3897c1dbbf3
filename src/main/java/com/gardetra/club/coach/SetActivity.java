/*
 * Settings screen whose onClick sends each tapped row to the messages, password or about screens,
 * to an update check, or to a logout confirmation. The update check runs in three steps.
 * checkVersion fetches the update page on a worker thread through getHtml and readInputStream and
 * stores the text in res. It then posts message 1, and handler reads res on the UI side. handler
 * builds an Element from the first usable coach entry, compares its version code with the stored
 * one and sends the result through sendUpdataBrocast. Confirming logout goes through
 * dialogConfirmClick, which clears the user data and returns to the login screen.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.Element;
import com.gardetra.common.utils.SystemLog;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.DialogManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UpdateManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.easemob.EMCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置页面
 * 
 */
public class SetActivity extends SuperActivity implements DialogManager.MyDialogOnClckListener {
	/**
	 * Raw text of the update page. The checkVersion worker writes it before posting message 1, and
	 * handler reads it afterwards; null tells handler that the fetch threw.
	 */
	private String res;
	Element element;
	/**
	 * Bound to the thread that constructs the activity, so handleMessage runs there and can close
	 * dialogs and show toasts while the fetch itself runs on a background thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// checkVersion posts what 1 in both its success and failure paths, so the wait dialog
			// is dismissed here either way.
			if (msg.what == 1) {
				ProgressDialogManager.cancelWaiteDialog();
				if (res != null) {
					// res is stored under the key info and the map's text is handed to
					// CommonDataInfo, from which the info map and then its android array are read.
					HashMap wrapper = new HashMap();
					wrapper.put("info", res);
					CommonDataInfo dataInfo = new CommonDataInfo(
							wrapper.toString());
					HashMap<String, Object> map = dataInfo
							.getHashMapByKey("info");
					JSONArray androidArray = (JSONArray) map.get("android");
					System.out.println("androidArray:" + androidArray.toString());
					try {

						// Entries are tried in order. An entry without a coach object, or with a
						// versioncode that is not an integer, throws; the inner catch logs it and
						// the loop moves on to the next entry.
						for (int i = 0; i < androidArray.length(); i++) {
							try {
								JSONObject jsonObject = androidArray
										.getJSONObject(i);
								JSONObject coachObj = jsonObject
										.getJSONObject("coach");
								if (coachObj != null) {
									String url = coachObj.getString("url");
									String versioncode = coachObj
											.getString("versioncode");
									String desciption = coachObj
											.getString("desciption");
									String isforce = coachObj
											.getString("isforce");
									SetActivity.this.element = new Element();
									// new Boolean(String) is true only for "true" in any letter
									// case; any other text, including "1", gives false.
									Boolean isForce = new Boolean(isforce);
									SetActivity.this.element
											.setIsforce(isForce);
									SetActivity.this.element
											.setmDownLoadPath(url);
									int code = Integer.parseInt(versioncode);
									SetActivity.this.element
											.setVersionCode(code);
									SetActivity.this.element
											.setmDesc(desciption);
									int myCode = GardetraPreferenceManager
											.getVersionCode();
									// Example: a server versioncode of "12" against a stored 10
									// broadcasts true; 10 or anything lower broadcasts false.
									if (code > myCode) {
										sendUpdataBrocast(true,element);
									} else {
										sendUpdataBrocast(false,element);
									}
									// Returning after the first usable coach entry skips the
									// failure toast below, so that toast means no entry produced
									// an Element.
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 没有可用的更新信息
					ToastUtils.showShortToast("检查更新失败");
				} else {
					// res is null only when the fetch in checkVersion threw.
					ToastUtils.showShortToast("连接服务器失败");
				}

			}
		};
	};
	int type = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.one:// 官方消息
			intent = CreateIntent(SystemMessageActivity.class);
			// Official messages and About us both open a page whose address is the configured url
			// for their key with ".html" appended, passed in the url extra.
			String urlmessage = new StringBuilder(String.valueOf(
					GardetraDefine.getUrl(GardetraDefine.sys_notice))).append(".html").toString();
			intent.putExtra("url", urlmessage);
			startActivity(intent);
			break;
		case R.id.two:// 修改密码.
			startActivity(CreateIntent(ChangesPassword.class));
			break;
		case R.id.three:// 关于我们
			Intent intent_about = CreateIntent(AboutUsActivity.class);
			String url = new StringBuilder(String.valueOf(
					GardetraDefine.getUrl(GardetraDefine.sys_about))).append(".html").toString();
			intent_about.putExtra("url", url);
			startActivity(intent_about);
			break;
		case R.id.title_left_text:// 返回
			finish();
			break;
		case R.id.layout_check_update:// 检查更新
			// The wait dialog shown here is dismissed by handler once checkVersion posts its
			// result.
			ProgressDialogManager.showWaiteDialog(SetActivity.this, "正在检查更新...");
			checkVersion();
			break;
		case R.id.quit:// 退出
			DialogManager.getInstance().showDialog(SetActivity.this,
					"你确定要退出登录吗？");
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 检查更新
	 */
	public void checkVersion() {
		// Network I/O runs on a new thread rather than the UI thread; the result comes back only
		// through res and message 1.
		new Thread() {
			public void run() {
				try {
					String url = new StringBuilder(String.valueOf(GardetraDefine.FORMAL))
							.append("/notice/update.html").toString();
					res = getHtml(url);
					SystemLog.printSystemLog("res", res.toString().trim());
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					// Clearing res and still posting message 1 lets handler close the wait dialog
					// and show the connection-failure toast instead of leaving the dialog up.
					e.printStackTrace();
					// 连接失败时也通知界面，关闭等待框并提示
					res = null;
					handler.sendEmptyMessage(1);
				}
			}
		}.start();

	}

	/**
	 * 联网获得网页信息。
	 */
	public String getHtml(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		// Only connecting is limited, to 5000 ms; any failure here or while reading propagates to
		// the catch in checkVersion.
		conn.setConnectTimeout(5 * 1000);
		InputStream inStream = conn.getInputStream();

		byte[] data = readInputStream(inStream);
		conn.disconnect();

		// The bytes are decoded with the platform default charset.
		return new String(data);

	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, closing the stream
	 * in finally even when a read throws.
	 */
	public byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}

	@Override
	public void dialogConfirmClick() {
		// The steps run in this order without waiting on the logout callback, whose methods do
		// nothing: stored user info is cleared, the login screen is started, then
		// MyApplication.exit and finish run.
		logout();
		UserDataManager.getUserInstance().removeInfo();
		startActivity(CreateIntent(LoginActivity.class));
		MyApplication.exit();
		finish();
	}

	void logout() {
		MyApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {

					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	public void initTitle() {
		TitleManager titleManager = new TitleManager(SetActivity.this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.LEFT_INDEX, "设置");
	}

	@Override
	public void initView() {
		findViewById(R.id.one).setOnClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
		findViewById(R.id.layout_check_update).setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int what) {
		ProgressDialogManager.cancelWaiteDialog();
		// On a successful load, sends two broadcasts carrying the same new, unfilled Element:
		// first with update_state false, then with true.
		if (decode.isLoadOk()) {
			Element element = new Element();
			sendUpdataBrocast(false, element);
			sendUpdataBrocast(true, element);
		}
	}

	/**
	 * Receivers filter on UpdateManager.update_action and read update_state and element. When sent
	 * from handler, update_state is true only if the server version is higher, and element carries
	 * the url, version code, description and force flag.
	 */
	public void sendUpdataBrocast(boolean update_state, Element element) {
		Intent intent = new Intent();
		intent.setAction(UpdateManager.update_action);
		intent.putExtra("update_state", update_state);
		intent.putExtra("element", element);
		sendBroadcast(intent);
	}
}

/*
 * Registers a coach account by phone number, password and SMS code, then logs in and fetches a
 * token. Text changes and the agreement checkbox call callback(), which copies the trimmed inputs
 * into fields and enables the code and register buttons. The code button starts a one-second
 * countdown thread that posts to the handler, and it also requests a code whose reply id is later
 * sent as the captcha. Register, login and token replies all arrive in onConectOver, and each
 * reply starts the next request until a stored token opens RegisterSuccessActivity.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.EditTextListnerUtil;
import com.gardetra.common.utils.SmsBroadcast;
import com.gardetra.common.utils.TextChangedListener;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import eu.inmite.android.lib.validations.form.annotations.MaxLength;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class RegistActivity extends SuperFragmentActivity implements
		TextChangedListener.CallBackInterface {

	private EditTextListnerUtil editTextListnerUtil;

	private TitleManager titleManager;

	private TextView getcode, register_button;

	/**
	 * The phone number must be exactly 11 characters, since min and max are both 11; callback()
	 * applies the same length test.
	 */
	@NotEmpty(messageId = R.string.validate_user, order = 3)
	@MinLength(value = 11, messageId = R.string.validate_max_user, order = 3)
	@MaxLength(value = 11, messageId = R.string.validate_min_user, order = 3)
	private EditText edit_phonenumber;
	/**
	 * The 6 to 12 character limits match the password length test in callback().
	 */
	@NotEmpty(messageId = R.string.validate_password, order = 4)
	@MinLength(value = 6, messageId = R.string.validate_min, order = 4)
	@MaxLength(value = 12, messageId = R.string.validate_max, order = 4)
	private EditText edit_password;

	private EditText edit_verification_code;
	private CheckBox checkbox;
	private LinearLayout linearlayout_agree;
	private RelativeLayout layout_service;

	private TextView text_accept;
	/**
	 * Register can be enabled only while this is false; each click on the checkbox or on its label
	 * text flips it and swaps the drawable.
	 */
	boolean checkboxOff = false;

	private SmsBroadcast smsb;

	/**
	 * Seconds left, shared by the countdown thread, which decrements it, and the handler, which
	 * reads it on the UI thread.
	 */
	private int countdownNumber = 60;
	private Thread countdownThread;
	private String vetification_code;
	private String phoneNumber;
	private String password;
	/**
	 * The "Id" from the code request reply, sent back as "captcha" on registration; it stays null
	 * until that reply arrives.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		MyApplication.addActivity(this);
		// The receiver is given the handler, whose message 1 copies smsb.getCode() into the code
		// field.
		registBroadcast();
	}

	public void registBroadcast() {
		smsb = new SmsBroadcast(handler);
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE ranks this receiver ahead of lower-priority SMS receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		// 注册广播
		registerReceiver(smsb, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate; interrupting the countdown stops it from
		// posting to the handler after the screen is gone.
		unregisterReceiver(smsb);
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			// 停止上一次的倒计时
			if (countdownThread != null) {
				countdownThread.interrupt();
			}
			countdownThread = new Thread(new Runnable() {
				@Override
				public void run() {
					countdownNumber = 60;
					// This loop makes 61 passes, each posting message 0 before it sleeps and
					// decrements, so the button shows 60s, 59s … 1s; on the last pass the count is
					// 0 and the button is re-enabled, and the count ends at -1.
					for (int i = 60; i >= 0; i--) {
						handler.sendEmptyMessage(0);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						countdownNumber--;
					}
				}
			});
			countdownThread.start();
			// Sends phoneNumber as callback() last copied it, which is why the code button is
			// enabled only for 11 characters.
			getQrCode();
			break;
		case R.id.checkbox:
			if (!checkboxOff) {
				checkbox.setBackgroundResource(R.drawable.checkbox_off);
				checkboxOff = true;
			} else {
				checkboxOff = false;
				checkbox.setBackgroundResource(R.drawable.checkbox_on);
			}
			callback();
			break;
		case R.id.title_left_text:
			finish();
			break;
		case R.id.register:
			// Sends the values callback() copied, and register is enabled only after they pass its
			// checks.
			initData();
			break;
		case R.id.text_accept:
			if (!checkboxOff) {
				checkbox.setBackgroundResource(R.drawable.checkbox_off);
				checkboxOff = true;
			} else {
				checkboxOff = false;
				checkbox.setBackgroundResource(R.drawable.checkbox_on);
			}
			callback();
			break;
		case R.id.layout_service:
			Intent intent_about = CreateIntent(AboutUsActivity.class);
			intent_about.putExtra("url", GardetraDefine.getUrl(GardetraDefine.sys_about) + ".html");
			intent_about.putExtra("flag", true);
			startActivity(intent_about);
		default:
			break;
		}
	}

	public void getQrCode() {
		String url = GardetraDefine.getUrl(GardetraDefine.get_qr_code);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phonenum", phoneNumber);
		GardetraPreferenceManager.getDeviceID();
		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.get_qr_code, this);
	}

	public void initData() {
		// onConectOver closes this dialog when the reply arrives.
		ProgressDialogManager.showWaiteDialog(RegistActivity.this, "正在注册请稍后...");
		String url = GardetraDefine.getUrl(GardetraDefine.register);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("phonenum", phoneNumber);

		dataMap.put("password", password);

		// "captcha" carries the code request's reply id, and "code" carries the code that was
		// typed or filled from the SMS.
		dataMap.put("captcha", id);
		dataMap.put("code", vetification_code);
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.register, this);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getcode.setTextColor(getResources().getColor(
						R.color.color_yellow));
				// Because the count is posted before it is decremented, the final message sees 0
				// and turns the button back into "获取验证码".
				if (countdownNumber == 0) {
					getcode.setEnabled(true);
					getcode.setText("获取验证码");
				} else {
					getcode.setText(countdownNumber + "s");
					getcode.setEnabled(false);
				}
				break;
			case 1:
				edit_verification_code.setText(smsb.getCode());
				break;

			default:
				break;
			}
		}
	};

	public void huanxinRegist() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用sdk注册方法
				try {
					EMChatManager.getInstance().createAccountOnServer(
							phoneNumber, password);
					// 保存用户名
					runOnUiThread(new Runnable() {
						public void run() {
							MyApplication.getInstance()
									.setUserName(phoneNumber);
							finish();
						}
					});
				} catch (final EaseMobException e) {

				}
			}
		}).start();
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// Every reply closes the waiting dialog, including replies to requests that never opened
		// it.
		ProgressDialogManager.cancelWaiteDialog();
		if (type == GardetraDefine.register) {

			if (decode.isLoadOk()) {
				CommonDataInfo data_info = decode.getDataInfo();
				String result = data_info.getString("result").trim();
				String info = data_info.getString("info").trim();
				// A result of "0" counts as success and starts the login; any other value shows
				// the server's info text.
				if (result.equals("0")) {
					initLogin(phoneNumber, password);

				} else {
					ToastUtils.showShortToast(info);
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		} else if (type == GardetraDefine.login) {
			if (decode.isLoadOk()) {
				CommonDataInfo data_info = decode.getDataInfo();
				// Stores the login reply as the current user before the token request reads the
				// user id back from there.
				UserDataManager.getUserInstance().initUserData(data_info);
				UserDataManager.getUserInstance().saveUserData();
				String id = data_info.getString("id");
				// The token is requested only when the reply has a non-empty id; the account sent
				// is UserDataManager's user id, and the device ID goes as unionstr.
				if (!TextUtils.isEmpty(id)) {
					String deviceId = GardetraPreferenceManager.getDeviceID();
					String acount = UserDataManager.getUserInstance()
							.getUserId();
					getToken(acount, deviceId);
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		} else if (type == GardetraDefine.get_qr_code) {
			if (decode.isLoadOk()) {
				CommonDataInfo data_info = decode.getDataInfo();
				id = data_info.getString("Id");
				data_info.getString("code");
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		} else {
			// Handles every other request type, and get_token is the only other request this
			// activity sends.
			if (decode.isLoadOk()) {

				CommonDataInfo infor = decode.getDataInfo();
				int expires_in = infor.getInt("expires_in");
				String access_token = infor.getString("access_token");
				// A missing token or a zero expiry leaves the user on this screen with no message.
				if (access_token == null || expires_in == 0) {

				} else {
					GardetraPreferenceManager.setToken(access_token);
					startActivity(CreateIntent(RegisterSuccessActivity.class));
					finish();
				}
			}
		}
	}

	/**
	 * 获取token
	 * 
	 * @param acount
	 * @param unionstr
	 */
	public void getToken(String acount, String unionstr) {
		// The reply comes back to onConectOver's last branch, which saves the token.
		String url = GardetraDefine.getUrl(GardetraDefine.get_token);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("account", acount);
		dataMap.put("unionstr", unionstr);
		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.get_token, this);
	}

	/**
	 * 登录
	 * 
	 * @param phoneNumber
	 * @param password
	 */
	public void initLogin(String phoneNumber, String password) {
		ProgressDialogManager.showWaiteDialog(RegistActivity.this, "正在登录请稍后...");
		String url = GardetraDefine.getUrl(GardetraDefine.login);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// Login sends the phone number as "coach", the password as "pwd" and an empty "weixin".
		dataMap.put("coach", phoneNumber);
		dataMap.put("pwd", password);
		dataMap.put("weixin", "");
		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.login, this);
	}

	@Override
	public void initTitle() {
		titleManager = new TitleManager(this, "", this);
		titleManager.changeText(TitleManager.LEFT_INDEX, "注册");
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
	}

	@Override
	public void initView() {
		getcode = (TextView) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		register_button = (TextView) findViewById(R.id.register);
		register_button.setOnClickListener(this);
		edit_phonenumber = (EditText) findViewById(R.id.edit_phonenumber);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_verification_code = (EditText) findViewById(R.id.edit_verification_code);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnClickListener(this);

		text_accept = (TextView) findViewById(R.id.text_accept);
		text_accept.setOnClickListener(this);
		layout_service = (RelativeLayout) findViewById(R.id.layout_service);
		layout_service.setOnClickListener(this);
		// A single EditTextListnerUtil, built with this activity as its CallBackInterface, serves
		// all three fields, so any edit reruns callback().
		editTextListnerUtil = new EditTextListnerUtil(this, this);
		edit_phonenumber.addTextChangedListener(editTextListnerUtil.textChangedListener);

		edit_password.addTextChangedListener(editTextListnerUtil.textChangedListener);
		edit_password
				.setOnKeyListener(editTextListnerUtil.hideKeyboardOnEnterListener);
		edit_password
				.setOnFocusChangeListener(editTextListnerUtil.focusChangeListener);

		edit_verification_code.setOnKeyListener(editTextListnerUtil.hideKeyboardOnEnterListener);
		edit_verification_code
				.setOnFocusChangeListener(editTextListnerUtil.focusChangeListener);
		edit_verification_code.addTextChangedListener(editTextListnerUtil.textChangedListener);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void callback() {
		// These trimmed copies are the values every request uses, and they change only when
		// callback() runs.
		phoneNumber = edit_phonenumber.getText().toString().trim();
		password = edit_password.getText().toString().trim();
		vetification_code = edit_verification_code.getText().toString().trim();
		// For example, "13800138000" has 11 characters and enables the code button.
		if (phoneNumber.length() == 11) {
			getcode.setEnabled(true);
		} else {
			getcode.setEnabled(false);
		}
		// For example, password "abc123" with any non-empty code and checkboxOff false enables
		// register, while "abc_12" fails isAlphanumeric.
		if (phoneNumber.length() == 11 && password.length() >= 6
				&& password.length() <= 12 && isAlphanumeric(password)
				&& vetification_code.length() > 0 && !checkboxOff) {
			register_button.setEnabled(true);
		} else {
			// An empty password passes isAlphanumeric, so the toast appears only for characters outside
			// letters and digits.
			if (!isAlphanumeric(password)) {
				ToastUtils.showShortToast("密码只能是数字、字母");
			}
			register_button.setEnabled(false);
		}

	}

	/**
	 * 判断是否只由数字字母组成
	 * 
	 * @param text
	 * @return 只含数字字母时为true
	 */
	private boolean isAlphanumeric(String text) {
		// matches() needs the whole string to fit the class, so "abc123" passes and "ab-12" fails.
		Pattern reg = Pattern.compile("^[A-Za-z0-9]*");
		Matcher matcher = reg.matcher(text);
		return matcher.matches();
	}

}

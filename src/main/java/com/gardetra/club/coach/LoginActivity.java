/*
 * Runs the login screen. Typing checks the account (exactly 11 characters) and password (6 to 12)
 * to enable the button, and a click posts the saved values to the login endpoint. A successful
 * reply stores the user data, then starts a chat-server login and a token request that run at the
 * same time. The flags isToken, isHuanxin and isHuanxinFailed join those two results: the home
 * page opens once a token is held and the chat login has either succeeded or failed. A reply that
 * is not logged in shows a message based on the review status.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.EditTextListnerUtil;
import com.gardetra.common.utils.TextChangedListener;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import eu.inmite.android.lib.validations.form.annotations.MaxLength;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import java.util.HashMap;

public class LoginActivity extends SuperActivity implements
		TextChangedListener.CallBackInterface {

	private TitleManager titleManager;
	private TextView login;
	// 验证
	@NotEmpty(messageId = R.string.validate_user, order = 3)

	@MaxLength(value = 11, messageId = R.string.validate_min_user, order = 3)
	@MinLength(value = 11, messageId = R.string.validate_max_user, order = 3)
	private EditText text_user; // 账号

	@NotEmpty(messageId = R.string.validate_password, order = 4)

	@MaxLength(value = 12, messageId = R.string.validate_max, order = 4)
	@MinLength(value = 6, messageId = R.string.validate_min, order = 4)
	private EditText password; // 密码

	private TextView text_regist; // 注册

	/**
	 * Read from the launching intent; when true, initView fills both fields from saved
	 * preferences.
	 */
	private boolean userFlag;
	/**
	 * Trimmed values captured by callback(); initData sends exactly these, not the live field
	 * text.
	 */
	private String phoneNumber;
	private String password_data;
	private EditTextListnerUtil editTextListnerUtil;
	String deviceId;
	String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		MyApplication.addActivity(this);
		// editTextListnerUtil is only created in initView, so that must have run before these
		// lines.
		password.setOnKeyListener(editTextListnerUtil.hideKeyboardOnEnterListener);
		password.setOnFocusChangeListener(editTextListnerUtil.focusChangeListener);
		password.addTextChangedListener(editTextListnerUtil.textChangedListener);
	}
	
	/**
	 * Asynchronous login to the chat server; the SDK calls back off the UI thread, so each result
	 * is posted back with runOnUiThread before touching the shared flags.
	 */
	public void huanxinLogin(final String currentUsername, final String currentPassword){
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername,
				currentPassword, new EMCallBack() {

					@Override
					public void onSuccess() {

						// 登陆成功，保存用户名密码
						MyApplication.getInstance().setUserName(
								currentUsername);
						MyApplication.getInstance().setPassword(
								currentPassword);

						try {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();

							EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick.trim());
							// Both this block and the token handler set their flags and test the
							// other's on the UI thread, so whichever result arrives second opens
							// the home page, and only once.
							runOnUiThread(new Runnable() {
								public void run() {
									isHuanxin = true;
									if(isToken && isHuanxin){
										startActivity(CreateIntent(HomePageActivity.class));
										finish();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showShortToast("聊天登录失败,聊天功能暂不可用");
								// Setting isHuanxinFailed lets a token that arrives later still
								// open the home page without chat.
								isHuanxin = false;
								isHuanxinFailed = true;
								// If the token is already held, the home page opens now, despite
								// the chat failure.
								if(isToken){
									startActivity(CreateIntent(HomePageActivity.class));
									finish();
								}
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
						
					}
				});
	}
	
	/**
	 * Reset on every login click; set by the two asynchronous results.
	 */
	boolean isToken = false;
	boolean isHuanxin = false;
	boolean isHuanxinFailed = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.login:
			// Cleared so that results from an earlier attempt cannot open the home page early.
			isToken = false;
			isHuanxin = false;
			isHuanxinFailed = false;
			initData();
			break;
		case R.id.text_findpass:
			startActivity(CreateIntent(FindPasswordActivity.class));
			break;
		case R.id.text_regist:
			startActivity(CreateIntent(RegistActivity.class));
			break;
		default:
			break;
		}
	}

	public void initData() {
		ProgressDialogManager.showWaiteDialog(this, "正在登录请稍后...");
		// 设置接口url以及数据请求类型
		String url = GardetraDefine.getUrl(GardetraDefine.login);
		// 获取请求数据
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", phoneNumber);
		dataMap.put("pwd", password_data);
		// Always sent, and always empty on this screen.
		dataMap.put("weixin", "");
		// 请求数据
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.login, this);
	}
	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// Any reply type other than login is handled as the token reply.
		if (type == GardetraDefine.login) {
			if (decode.isLoadOk()) {// 加载成功
				CommonDataInfo data_info = decode.getDataInfo();
				String result = data_info.getString("result");
				String info = data_info.getString("info");
				// A non-null "result" marks a failed login, and "info" carries the message shown.
				if (result != null) {// 结果不为空，登录失败
					ToastUtils.showShortToast(info);
					ProgressDialogManager.cancelWaiteDialog();
				} else {
					UserDataManager.getUserInstance().initUserData(data_info);
					// 把用户信息保存在本地
					UserDataManager.getUserInstance().saveUserData();
					if (UserDataManager.getUserInstance().isLogin()) {
						// The chat login is started before the token request, so the two run at
						// the same time.
						huanxinLogin(UserDataManager.getUserInstance().getUserId(), "1");
						deviceId = GardetraPreferenceManager.getDeviceID();
						userId = UserDataManager.getUserInstance().getUserId();
						// 缓存用户名和密码
						GardetraPreferenceManager.setUserInfo(phoneNumber, password_data);
						getToken(userId, deviceId);
					} else {
						String status = data_info.getString("status");
						ProgressDialogManager.cancelWaiteDialog();
						// For example, "驳回" shows the rejection toast and "新用户[待审核]" the pending
						// toast, and both open RegisterSuccessActivity. "审核中" only shows a waiting
						// toast, and any other status shows the suspended toast.
						if (status.equals("驳回") || status.equals("新用户[待审核]")) {
							if (status.equals("驳回")) {
								ToastUtils
										.showShortToast("亲，您的申请没通过，可以继续修改信息再申请哦~");
							} else if (status.equals("新用户[待审核]")) {
								ToastUtils
										.showShortToast("亲，您是待审核状态，可以继续修改信息哦~");
							}
							// 流程状态为驳回和新用户，跳转至继续注册页面！
							Intent intent = CreateIntent(RegisterSuccessActivity.class);
							startActivity(intent);
						} else if (status.equals("审核中")) {
							ToastUtils.showShortToast("亲，正在审核中，请耐心等待...");
						} else {
							ToastUtils.showShortToast("亲，您的账号已被暂停使用!");
						}
					}
				}
			} else {// 加载失败
				ToastUtils.showShortToast(decode.getMessage());
				ProgressDialogManager.cancelWaiteDialog();
			}
		}else {
			if(decode.isLoadOk()){
				CommonDataInfo tokenInfo = decode.getDataInfo();
				int expires_in = tokenInfo.getInt("expires_in");
				String access_token = tokenInfo.getString("access_token");
				// A token counts only if it is non-null and expires_in is non-zero; otherwise
				// isToken stays false and only the dialog is closed.
				if(access_token != null && expires_in != 0){
					isToken = true;
					GardetraPreferenceManager.setToken(access_token);
					// If the chat callback already ran, the home page opens here; if not, the chat
					// callback opens it when it sees isToken.
					if(isToken && (isHuanxin || isHuanxinFailed)){
						startActivity(CreateIntent(HomePageActivity.class));
						finish();
					}
				}
			}else{
				// A failed token request leaves isToken false, so the chat callbacks never open
				// the home page.
				isToken = false;
				ToastUtils.showShortToast(decode.getMessage());
			}
			// The waiting dialog is closed after every token reply, whether it succeeded or
			// failed.
			ProgressDialogManager.cancelWaiteDialog();
		}
	}

	public void getToken(String user, String deviceId) {
		String url = GardetraDefine.getUrl(GardetraDefine.get_token);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		String currentUserId = UserDataManager.getUserInstance().getUserId();
		// "account" is added only when a non-empty user id is stored; "unionstr" is always sent.
		if(currentUserId != null && !currentUserId.equals("")){
			dataMap.put("account", user);
		}
		dataMap.put("unionstr", deviceId);
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.get_token, this);
	}
	
	@Override
	public void initTitle() {
		// 头部

		titleManager = new TitleManager(this, "登录", this);
		// Both title images are hidden, but a tap on the left title text still finishes the
		// activity through onClick.
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		titleManager.HideImageView(TitleManager.LEFT_INDEX);

	}

	@Override
	public void initView() {
		editTextListnerUtil = new EditTextListnerUtil(this, this);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		// The button starts disabled and only callback() enables it.
		login.setEnabled(false);

		findViewById(R.id.text_findpass).setOnClickListener(this);
		text_user = (EditText) findViewById(R.id.text_user);
		text_user.addTextChangedListener(editTextListnerUtil.textChangedListener);
		password = (EditText) findViewById(R.id.password);
		text_regist = (TextView) findViewById(R.id.text_regist);
		text_regist.setOnClickListener(this);

		// 判断是否记住用户名和密码
		userFlag = getIntent().getBooleanExtra("userFlag", false);
		if (userFlag) {
			text_user.setText(GardetraPreferenceManager.getPhoneNumber());
			password.setText(GardetraPreferenceManager.getPassword());
			// Runs the length check on the prefilled values so the button is enabled and the two
			// String fields are filled without typing.
			callback();
		}

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void callback() {
		// 校验用户名和密码的长度
		phoneNumber = text_user.getText().toString()
				.trim();
		password_data = password.getText().toString()
				.trim();
		// The same limits as the field annotations. For example, an 11-character account with a
		// 5-character password fails the check, so the button is disabled and gets the
		// pressed-style background.
		if (phoneNumber.length() != 11 || password_data.length() < 6
				|| password_data.length() > 12) {
			login.setEnabled(false);
			login.setBackgroundResource(R.drawable.login_shape_press);
		} else {
			login.setEnabled(true);
			login.setBackgroundResource(R.drawable.login_button);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

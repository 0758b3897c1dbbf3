/*
 * Handles a password-change form. A single TextWatcher serves all three fields: on every edit it
 * re-reads them, stores the trimmed values, and turns the save button on only when the old
 * password has at least 6 characters, the new one has at least 6 letters or digits, and the
 * confirmation matches. Save sends the user id and the three values through
 * NetDataDecode.loadDataPost. onConectOver then closes the wait dialog and either finishes the
 * screen on result "0" or shows the server's message.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangesPassword extends SuperActivity implements TextWatcher{
	private EditText text_befour_password , text_new_password , text_confirm_new_password; //当前密码 新密码 确定密码
	private TextView save;
/**
 * These hold trimmed copies written only by onTextChanged, and stay null until the first edit.
 */
private String oldpassword,newpassword;
 private String confirmpass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// The match is checked again at click time before the request is sent.
			if (confirmpass.equals(newpassword)){
				getData();
			}else{
				ToastUtils.showShortToast("两次密码输入不一致");
			}
			break;
		case R.id.title_left_text:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		ProgressDialogManager.cancelWaiteDialog();
	// A transport or decode failure shows decode's message, while a server rejection shows the
	// "info" field.
	if (decode.isLoadOk()){
		CommonDataInfo info = decode.getDataInfo();
		String result = info.getString("result");
		String message= info.getString("info");
		// "0" is the only success result; any other value keeps the screen open.
		if (result.equals("0")){
			finish();
		}else{
			ToastUtils.showShortToast(message);
		}
	}else{
		ToastUtils.showShortToast(decode.getMessage());
	}

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		TitleManager tm = new TitleManager(this, "", this);
		tm.HideImageView(TitleManager.RIGHT_INDEX);
		tm.changeText(TitleManager.LEFT_INDEX, "修改密码");
	}

	@Override
	public void initView() {
		text_befour_password = (EditText) findViewById(R.id.text_befour_password);
		text_new_password = (EditText) findViewById(R.id.text_new_password);
		text_confirm_new_password = (EditText) findViewById(R.id.text_confirm_new_password);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		text_befour_password.addTextChangedListener(this);
		text_new_password.addTextChangedListener(this);
		text_confirm_new_password.addTextChangedListener(this);
	}
	public void getData() {
		ProgressDialogManager.showWaiteDialog(this, "正在修改请稍后...");
		String subUrl = GardetraDefine.getUrl(GardetraDefine.change_password);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// The user id is read from UserDataManager when the request is built.
		dataMap.put("coach",UserDataManager.getUserInstance().getUserId());
		dataMap.put("oldpassword", oldpassword);
		dataMap.put("newpassword", newpassword);
		dataMap.put("confirmpass", confirmpass);
		// The call returns before the reply arrives; the reply comes back through onConectOver on
		// this activity.
		NetDataDecode.loadDataPost(subUrl, dataMap,
				GardetraDefine.change_password, this);
	}
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All three fields are read again because one watcher serves all of them, and s does not
		// say which field changed.
		oldpassword = text_befour_password.getText().toString().trim();
		newpassword = text_new_password.getText().toString().trim();
		confirmpass = text_confirm_new_password.getText().toString().trim();
		// Example: old "abc123" with new "abc12!" gives a toast and a disabled button; new "abc1"
		// disables it without a toast; new "abc123" with a matching confirmation enables it.
		if (oldpassword.length() >= 6) {
			if (newpassword.length() >= 6 && isAlphanumeric(newpassword)) {
				if (confirmpass.equals(newpassword)) {
					save.setEnabled(true);
				} else {
					save.setEnabled(false);
				}
			}else{
				// The toast appears only once the length reaches 6, and it shows again on each
				// keystroke while the content stays invalid.
				if (newpassword.length()>=6){
					ToastUtils.showShortToast("密码只能是数字、字母");
				}
				save.setEnabled(false);
			}
		} else {
			save.setEnabled(false);
		}

	}
	private boolean isAlphanumeric(String password) {
		// matches() needs the whole string to fit the pattern. The star allows an empty string,
		// but the length checks run first.
		String regex = "^[A-Za-z0-9]*";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}
}

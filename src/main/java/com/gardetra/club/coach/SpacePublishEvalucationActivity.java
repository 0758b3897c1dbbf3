/*
 * Reply screen for one space post, whose id comes from the id intent extra. The publish button
 * stays disabled until onTextChanged sees text in the edit box. Tapping it sends the trimmed
 * content with the coach id and post id through publishEvalucation. onConectOver then reports the
 * outcome, and on success hands result code 600 back and closes the screen.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;

/**
 * 空间回复信息
 */
public class SpacePublishEvalucationActivity extends SuperActivity implements
		TextWatcher {
	private TextView text_publish;
	private EditText edit_context;
	/**
	 * Id of the post being replied to, from the id intent extra; null if the extra is absent.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.space_publish_evalucation_layout);
		id = getIntent().getStringExtra("id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_publish:
			// The content is trimmed before sending, but the button is enabled on the untrimmed
			// length, so text of only spaces is sent as an empty string.
			String content = edit_context.getText().toString().trim();
			publishEvalucation(content);
			break;
		}
	}

	/**
	 * 回复空间
	 */
	public void publishEvalucation(String content) {
		String url = GardetraDefine.getUrl(GardetraDefine.space_evalucation);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("dynamicinfo", id);
		dataMap.put("content", content);
		dataMap.put("reply", "");
		dataMap.put("title", "");
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_evalucation, this);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void initTitle() {
	}

	@Override
	public void initView() {
		text_publish = (TextView) findViewById(R.id.text_publish);
		text_publish.setOnClickListener(this);
		text_publish.setEnabled(false);
		edit_context = (EditText) findViewById(R.id.edit_context);
		edit_context.addTextChangedListener(this);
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
		// Reads the whole box rather than the changed range: any text enables the button and turns
		// it white, and an empty box disables it and turns it grey.
		String content = edit_context.getText().toString();
		if (content.length() > 0) {
			text_publish.setEnabled(true);
			text_publish.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			text_publish.setEnabled(false);
			text_publish.setTextColor(Color.parseColor("#626262"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int what) {
		if (decode.isLoadOk()) {
			CommonDataInfo data_info = decode.getDataInfo();
			String result = data_info.getString("result").trim();
			String info = data_info.getString("info").trim();
			// A result of "0" means success and returns result code 600 to the starting activity
			// before finishing. Any other result shows the server's info text and keeps the screen
			// open for another try.
			if (result.equals("0")) {
				ToastUtils.showShortToast("回复成功");
				setResult(600);
				finish();
			} else {
				ToastUtils.showShortToast(info);
			}
		} else {
			// A failed load shows the decoder's message and also keeps the screen open.
			ToastUtils.showShortToast(decode.getMessage());
		}
	}
}

/*
 * Edits and uploads one of two profile texts, chosen by the boolean intent extra "flag". When it
 * is true the editor loads and writes MyApplication.dataInfo's "honor" value and uploads under
 * "honor". When it is false it uses "forte" locally and uploads under "resume". Each keystroke
 * writes the trimmed text into MyApplication.dataInfo, so the shared data changes even if no
 * upload follows. A successful upload sets the matching public static flag and closes the screen.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ContainsEmojiEditText;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;
import java.util.Map;

//自我评价和个人介绍
public class MySelfEvalucationActivity extends SuperActivity {

	private TitleManager titleManager;
	private ContainsEmojiEditText edit_self_evacation;
	// 自我评价更新标志
	public static boolean EVALUCATIONUPDATE = false;
	// 个人介绍更新标志
	public static boolean INTRODUCEUPDATE = false;
	/**
	 * Read from the intent in initView, and defaults to false when "flag" is absent.
	 */
	private boolean isIntroduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_evalucation);
		MyApplication.addActivity(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			// Trimmed text only. Text made only of whitespace counts as empty and is not sent.
			String text = edit_self_evacation.getText().toString().trim();
			if (!text.isEmpty()) {
				initData(text);
			} else {
				ToastUtils.showShortToast("内容不能为空");
			}

			break;
		}
	}

	public void initData(String text) {
		ProgressDialogManager.showWaiteDialog(MySelfEvalucationActivity.this,
				"正在上传...");

		// Posts to the perfect_data endpoint with the coach id and a single text field.
		String url = GardetraDefine.getUrl(GardetraDefine.perfect_data);
		Map<String, Object> data_map = new HashMap<>();
		data_map.put("coach", UserDataManager.getUserInstance().getUserId());
		// isIntroduction false sends the text under "resume", and true sends it under "honor".
		data_map.put(!isIntroduction ? "resume" : "honor", text);
		NetDataDecode.loadDataPost(url, data_map, GardetraDefine.perfect_data,
				MySelfEvalucationActivity.this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// The wait dialog from initData is closed first, whatever the outcome.
		ProgressDialogManager.cancelWaiteDialog();
		if (decode.isLoadOk()) {
			CommonDataInfo data_info = decode.getDataInfo();
			if (data_info != null) {
				ToastUtils.showShortToast("上传成功");
				// Only the flag for the text that was edited is set. Nothing here sets either flag
				// back to false.
				if (isIntroduction) {
					INTRODUCEUPDATE = true;
				} else {
					EVALUCATIONUPDATE = true;
				}
				finish();
			} else {
				ToastUtils.showShortToast("上传失败");
			}
		} else {
			ToastUtils.showShortToast(decode.getMessage());
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void initTitle() {
		// Kept in a field because initView changes the left title again after reading the intent.
		// So initTitle must run before initView.
		titleManager = new TitleManager(MySelfEvalucationActivity.this, "",
				this);
		titleManager.showImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.RIGHT_INDEX, "上传");
		titleManager.changeText(TitleManager.LEFT_INDEX, "自我评价");
	}

	@Override
	public void initView() {
		isIntroduction = getIntent().getBooleanExtra("flag", false);
		// Replaces the left title set in initTitle once the mode is known.
		titleManager.changeText(TitleManager.LEFT_INDEX, isIntroduction ? "自我介绍" : "自我评价");
		edit_self_evacation = (ContainsEmojiEditText) findViewById(R.id.edit_self_evacation);
		// The stored text is loaded only when it is not null. Otherwise the editor keeps its
		// layout contents.
		if (isIntroduction) {
			if (MyApplication.dataInfo.getString("honor") != null) {
				edit_self_evacation.setText(MyApplication.dataInfo
						.getString("honor"));
			}
		} else {
			if (MyApplication.dataInfo.getString("forte") != null) {
				edit_self_evacation.setText(MyApplication.dataInfo
						.getString("forte"));
			}
		}
		// onTextChanged copies the trimmed text into MyApplication.dataInfo, under the same key
		// the editor was loaded from.
		edit_self_evacation.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = edit_self_evacation.getText().toString()
						.trim();
				if (isIntroduction) {
					MyApplication.dataInfo.put("honor", content);
				} else {
					MyApplication.dataInfo.put("forte", content);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}

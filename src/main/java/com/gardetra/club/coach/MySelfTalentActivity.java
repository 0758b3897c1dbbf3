/*
 * Edits and uploads the coach's specialty text. The editor is filled from MyApplication.dataInfo's
 * "resume" value, and each keystroke writes the trimmed text back under "resume". The right title
 * button posts it to the perfect_data endpoint under the key "forte". A reply with data shows
 * success, sets TALENTUPDATE and closes the screen. A reply with no data, or a failed request,
 * shows a message and keeps the screen open.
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

// 个人特长
public class MySelfTalentActivity extends SuperActivity {

	private ContainsEmojiEditText edit_self_talent;
	// 更新标志
	public static boolean TALENTUPDATE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_talents);
		MyApplication.addActivity(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			// Trimmed text only. An all-whitespace entry shows the empty-content message instead
			// of uploading.
			String text = edit_self_talent.getText().toString().trim();
			if (!text.isEmpty()) {
				initData(text);
			} else {
				ToastUtils.showShortToast("内容不能为空");
			}

			break;
		}
	}

	public void initData(String text) {
		ProgressDialogManager.showWaiteDialog(MySelfTalentActivity.this,
				"正在上传...");
		String url = GardetraDefine.getUrl(GardetraDefine.perfect_data);
		Map<String, Object> data_map = new HashMap<>();
		data_map.put("coach", UserDataManager.getUserInstance().getUserId());
		// The text goes under "forte", while the local copy lives under "resume".
		data_map.put("forte", text);
		NetDataDecode.loadDataPost(url, data_map, GardetraDefine.perfect_data,
				MySelfTalentActivity.this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// Closes the dialog shown by initData before checking the result.
		ProgressDialogManager.cancelWaiteDialog();
		if (decode.isLoadOk()) {
			CommonDataInfo data_info = decode.getDataInfo();
			if (data_info != null) {
				ToastUtils.showShortToast("上传成功");
				TALENTUPDATE = true;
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
		// The right title text is the upload button, handled as R.id.title_right_text in onClick.
		TitleManager titleManager = new TitleManager(
				MySelfTalentActivity.this, "", this);
		titleManager.showImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.RIGHT_INDEX, "上传");
		titleManager.changeText(TitleManager.LEFT_INDEX, "个人特长");
	}

	@Override
	public void initView() {
		edit_self_talent = (ContainsEmojiEditText) findViewById(R.id.edit_self_talent);
		// A null "resume" value leaves the editor as the layout inflated it.
		if (MyApplication.dataInfo.getString("resume") != null) {
			edit_self_talent.setText(MyApplication.dataInfo.getString("resume"));
		}
		edit_self_talent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so MyApplication.dataInfo holds the latest trimmed text even
				// when the screen is left without uploading.
				String text = edit_self_talent.getText().toString().trim();
				MyApplication.dataInfo.put("resume", text);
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

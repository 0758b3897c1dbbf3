/*
 * Posts a diary entry: the trimmed text and the photo paths held in PhotoGridAdapter's shared
 * static selection go out with the current user's id through NetDataDecode. The reply arrives in
 * onConectOver, which closes the waiting dialog and then either finishes with a result or shows
 * the server's or the network's message. The photo selection is cleared when the screen is created
 * and again when it finishes.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.tellerel.utils.PhotoGridAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 发表动态: text and up to 8 photos, posted as 1602. A post returns 200, which makes
 * SpaceListFragment reload its feed.
 */
public class PublishDiaryActivity extends SuperActivity {

	private EditText edit_content;
	private PhotoGridAdapter gAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The photos are shared app state: start from an empty selection, as the feed's own
		// publisher does.
		PhotoGridAdapter.clear();
		// Through SuperActivity this also runs initTitle and then initView, so edit_content and
		// gAdapter exist only after this call.
		setContentView(R.layout.publish_diary);
		MyApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when the activity is destroyed without finishing, for example on a configuration
		// change.
		if (isFinishing()) {
			PhotoGridAdapter.clear();
		}
	}

	@Override
	public void initTitle() {
		TitleManager titleManager = new TitleManager(this, "", this);
		titleManager.showImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.RIGHT_INDEX, "发表");
		titleManager.changeText(TitleManager.LEFT_INDEX, "发表动态");
	}

	@Override
	public void initView() {
		edit_content = (EditText) findViewById(R.id.edit_content);
		gAdapter = new PhotoGridAdapter(this, (GridView) findViewById(R.id.noScrollgridview));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			String content = edit_content.getText().toString().trim();
			List<String> list_path = PhotoGridAdapter.getUploadPaths();
			// Text or photos alone is enough; only both empty is refused. For example, "   " with
			// no photos trims to "" and shows the toast.
			if (content.isEmpty() && list_path.isEmpty()) {
				ToastUtils.showShortToast("不能发表空内容");
			} else {
				publishAffairData(list_path, content);
			}
			break;
		default:
			break;
		}
	}

	public void publishAffairData(List<String> list_path, String content) {
		// The dialog stays up until onConectOver cancels it.
		ProgressDialogManager.showWaiteDialog(this, "正在发表...");
		String url = GardetraDefine.getUrl(GardetraDefine.space_publish_diary);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("content", content);
		// When the post has only text, an empty path list is sent.
		dataMap.put("pic", list_path);
		// The request type is passed back to onConectOver, which uses it to match this reply.
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_publish_diary, this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// Cancelled before the type check, so the dialog closes on every reply, failed ones
		// included.
		ProgressDialogManager.cancelWaiteDialog();
		if (type == GardetraDefine.space_publish_diary) {
			if (decode.isLoadOk()) {
				CommonDataInfo data_info = decode.getDataInfo();
				// Success is a result string of exactly "0". Any other value shows the server's
				// info text, and ToastUtils shows nothing when that text is null.
				if ("0".equals(data_info.getString("result"))) {
					ToastUtils.showShortToast("空间状态已生成");
					// The result is set before finish() so the caller receives 200.
					setResult(200);
					finish();
				} else {
					ToastUtils.showShortToast(data_info.getString("info"));
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the photo grid take in pictures picked in other screens; the result Intent is not
		// passed on.
		gAdapter.onActivityResult(requestCode, resultCode);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}

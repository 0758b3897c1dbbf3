/*
 * Collects the first registration step. onPause copies the text fields into the shared draft and
 * initView reads them back, so leaving and coming back keeps them. The avatar is copied from the
 * gallery or written by the camera into headFile and then stored down-sized; whether that file
 * exists decides if it is uploaded. next checks the required fields, posts them, and onConectOver
 * opens IncomeAccountActivity on success.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.tellerel.utils.Bimp;
import com.tellerel.utils.PhotoGridAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registration step 1: avatar, name, nickname, sex, birthday, height, the three self-description
 * texts (their own screens) and the work photos. The fields are kept as a draft in
 * MyApplication.dataInfo, the avatar in head.jpg and the photos in Bimp, until
 * AddInformationEndActivity clears them. Posts 1200, then goes on to step 2.
 */
public class PersonalInformationAddActivity extends SuperFragmentActivity {

	/**
	 * gAdapter gets the first look at every activity result, so its own request codes must differ
	 * from these.
	 */
	private static final int PICK_HEADER = 3001;
	private static final int TAKE_HEADER = 3002;

	private final File headFile = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
	/**
	 * The same object as MyApplication.dataInfo, so what is put here is seen by later steps.
	 */
	private final CommonDataInfo dataInfo = MyApplication.dataInfo;
	private ImageView imageView_header;
	private EditText edit_chnname;
	private EditText edit_nickname;
	private RadioGroup radio_sex;
	private TextView text_birthday;
	private EditText edit_height;
	private TextView text_evalucation_state;
	private TextView text_introduce_state;
	private TextView text_talent_state;
	private PhotoGridAdapter gAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_add);
		MyApplication.addActivity(this);
	}

	@Override
	public void initTitle() {
		TitleManager titleManager = new TitleManager(this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.LEFT_INDEX, "");
		titleManager.setStep("1");
	}

	@Override
	public void initView() {
		imageView_header = (ImageView) findViewById(R.id.imageView_header);
		edit_chnname = (EditText) findViewById(R.id.edit_chnname);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		radio_sex = (RadioGroup) findViewById(R.id.radio_sex);
		text_birthday = (TextView) findViewById(R.id.text_birthday);
		edit_height = (EditText) findViewById(R.id.edit_height);
		text_evalucation_state = (TextView) findViewById(R.id.text_evalucation_state);
		text_introduce_state = (TextView) findViewById(R.id.text_introduce_state);
		text_talent_state = (TextView) findViewById(R.id.text_talent_state);
		findViewById(R.id.layout_header).setOnClickListener(this);
		text_birthday.setOnClickListener(this);
		findViewById(R.id.layout_evalucation).setOnClickListener(this);
		findViewById(R.id.layout_introduce).setOnClickListener(this);
		findViewById(R.id.layout_talent).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		gAdapter = new PhotoGridAdapter(this, (GridView) findViewById(R.id.noScrollgridview));

		// The draft of an earlier visit comes back.
		edit_chnname.setText(dataInfo.getString("chnname"));
		edit_nickname.setText(dataInfo.getString("nickname"));
		// Sex is stored as "男" (male) or "女" (female); any other value leaves no button checked.
		if ("男".equals(dataInfo.getString("sex"))) {
			radio_sex.check(R.id.radio_man);
		} else if ("女".equals(dataInfo.getString("sex"))) {
			radio_sex.check(R.id.radio_woman);
		}
		text_birthday.setText(dataInfo.getString("birthday"));
		edit_height.setText(dataInfo.getString("height"));
		// An avatar kept from an earlier visit is shown again; if it cannot be read, the file is
		// deleted so it is not uploaded.
		if (headFile.exists()) {
			try {
				imageView_header.setImageBitmap(Bimp.revitionImageSize(headFile.getPath(), "0"));
			} catch (IOException e) {
				headFile.delete();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The three texts are uploaded by their own screens, which set these flags.
		text_evalucation_state.setText(MySelfEvalucationActivity.EVALUCATIONUPDATE ? "已上传" : "未填写");
		text_introduce_state.setText(MySelfEvalucationActivity.INTRODUCEUPDATE ? "已上传" : "未填写");
		text_talent_state.setText(MySelfTalentActivity.TALENTUPDATE ? "已上传" : "未填写");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Values are saved trimmed, including when one of the text screens or the picture pickers
		// opens.
		dataInfo.put("chnname", edit_chnname.getText().toString().trim());
		dataInfo.put("nickname", edit_nickname.getText().toString().trim());
		dataInfo.put("sex", getSex());
		dataInfo.put("birthday", text_birthday.getText().toString().trim());
		dataInfo.put("height", edit_height.getText().toString().trim());
	}

	private String getSex() {
		int id = radio_sex.getCheckedRadioButtonId();
		// Returns an empty string when nothing is checked, which next rejects.
		return id == R.id.radio_man ? "男" : id == R.id.radio_woman ? "女" : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_header:
			PhotoGridAdapter.showSelectDialog(this, new Runnable() {
				@Override
				public void run() {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_HEADER);
				}
			}, new Runnable() {
				@Override
				public void run() {
					PhotoGridAdapter.startCamera(PersonalInformationAddActivity.this, headFile, TAKE_HEADER);
				}
			});
			break;
		case R.id.text_birthday:
			showDateDialog();
			break;
		case R.id.layout_evalucation:
			// MySelfEvalucationActivity serves two texts, told apart by the boolean extra "flag".
			startActivity(CreateIntent(MySelfEvalucationActivity.class).putExtra("flag", false));
			break;
		case R.id.layout_introduce:
			startActivity(CreateIntent(MySelfEvalucationActivity.class).putExtra("flag", true));
			break;
		case R.id.layout_talent:
			startActivity(CreateIntent(MySelfTalentActivity.class));
			break;
		case R.id.next:
			next();
			break;
		default:
			break;
		}
	}

	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		// Defaults to 1 January, 25 years ago. A stored text such as "1990-07-05" gives 1990, 6,
		// 5. In "1990-x-5" the parse stops at "x", so year 1990 is kept while the month and day
		// stay at their defaults.
		int year = calendar.get(Calendar.YEAR) - 25;
		int month = 0;
		int day = 1;
		String[] date = text_birthday.getText().toString().split("-");
		if (date.length == 3) {
			try {
				year = Integer.parseInt(date[0]);
				month = Integer.parseInt(date[1]) - 1;
				day = Integer.parseInt(date[2]);
			} catch (NumberFormatException ignored) {
			}
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// Writes the date back with a 1-based month, for example 1990, 6, 5 becomes
				// "1990-07-05", the form parsed above.
				text_birthday.setText(String.format("%d-%02d-%02d", y, m + 1, d));
			}
		}, year, month, day).show();
	}

	private void next() {
		String chnname = edit_chnname.getText().toString().trim();
		String birthday = text_birthday.getText().toString().trim();
		String height = edit_height.getText().toString().trim();
		// Only the first missing field gets a toast: real name, sex, birthday, then height. The
		// nickname may be empty.
		if (chnname.isEmpty()) {
			ToastUtils.showShortToast("请输入真实姓名");
		} else if (getSex().isEmpty()) {
			ToastUtils.showShortToast("请选择性别");
		} else if (birthday.isEmpty()) {
			ToastUtils.showShortToast("请选择出生日期");
		} else if (height.isEmpty()) {
			ToastUtils.showShortToast("请输入身高");
		} else {
			ProgressDialogManager.showWaiteDialog(this, "正在上传...");
			String url = GardetraDefine.getUrl(GardetraDefine.perfect_data);
			Map<String, Object> data_map = new HashMap<String, Object>();
			data_map.put("coach", UserDataManager.getUserInstance().getUserId());
			data_map.put("chnname", chnname);
			data_map.put("nickname", edit_nickname.getText().toString().trim());
			data_map.put("sex", getSex());
			data_map.put("birthday", birthday);
			data_map.put("height", height);
			// Lists under keys holding "pic" go up as files: the avatar and the work photos.
			if (headFile.exists()) {
				List<String> head = new ArrayList<String>();
				head.add(headFile.getPath());
				data_map.put("pic", head);
			}
			// The work photos come from PhotoGridAdapter, and the key is left out when there are
			// none.
			List<String> pics = PhotoGridAdapter.getUploadPaths();
			if (!pics.isEmpty()) {
				data_map.put("pics", pics);
			}
			// The reply arrives in onConectOver.
			NetDataDecode.loadDataPost(url, data_map, GardetraDefine.perfect_data, this);
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// The wait dialog closes in both cases. A failure shows the server's message, and success
		// leaves this screen in the back stack.
		ProgressDialogManager.cancelWaiteDialog();
		if (decode.isLoadOk()) {
			ToastUtils.showShortToast("上传成功");
			startActivity(CreateIntent(IncomeAccountActivity.class));
		} else {
			ToastUtils.showShortToast(decode.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that gAdapter takes, and any result that is not OK, stop here.
		if (gAdapter.onActivityResult(requestCode, resultCode) || resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			// A picked image is copied into headFile; the camera has already written that file,
			// and results with other request codes return.
			if (requestCode == PICK_HEADER && data != null && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(headFile);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			} else if (requestCode != TAKE_HEADER) {
				return;
			}
			// The picture is kept down-sized, as the work photos are.
			Bitmap bm = Bimp.revitionImageSize(headFile.getPath(), "0");
			// The bitmap is fully loaded before the same path is overwritten as a JPEG at quality
			// 90.
			OutputStream out = new FileOutputStream(headFile);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			imageView_header.setImageBitmap(bm);
		} catch (IOException e) {
			// On any read or write error the avatar file is deleted, so a partial file is neither
			// shown nor uploaded later.
			headFile.delete();
			ToastUtils.showShortToast("头像读取失败");
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}
}

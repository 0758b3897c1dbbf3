/*
 * Collects a coach's payout account: a card number typed twice, a bank picked from a wheel dialog,
 * and an 11-digit phone number. Every edit is copied into the shared MyApplication.dataInfo, and
 * initView reads those values back, so drafts survive leaving the screen. Tapping the next label
 * validates the input and posts it to the perfect_data endpoint. The response arrives in
 * onConectOver, which opens SelectVenuesActivity on success. Both card fields pass through a
 * watcher that inserts a space after each group of four digits, and those spaces are removed
 * before upload.
 */
package com.gardetra.club.coach;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.wheelview.view.TosGallery;
import com.wheelview.view.Utils;
import com.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IncomeAccountActivity extends SuperFragmentActivity {

	private TitleManager titleManager;
	private EditText edit_bank_code;
	private EditText edit_bank_again_code;
	private TextView text_belong_bank;
	private EditText edit_band_phonenumber;
	private WheelView mBankWheel;
	/**
	 * Shared application-wide store that holds the draft values under the keys bank_code,
	 * bank_again_code, bank_info and band_phonenumber.
	 */
	CommonDataInfo datInfo = MyApplication.dataInfo;
	/**
	 * Bank currently highlighted in the wheel; it reaches the label and datInfo only when the
	 * dialog's confirm button is pressed.
	 */
	String bank_info;
	private String bankCode;
	private String again_bankCode;
	private String phoneNumber;
	private String bankName;
	private String[] BANK_NAMES = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "中信银行",
			"中国光大银行", "华夏银行", "中国民生银行", "广发银行", "平安银行", "招商银行", "兴业银行", "上海浦东发展银行",
			"恒丰银行", "浙商银行", "渤海银行", "中国邮政储蓄银行" };

	/**
	 * Rebuilt from BANK_NAMES each time the dialog opens; the wheel adapter and the fling listener
	 * both index into it.
	 */
	ArrayList<String> banks = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_account_layout);
		MyApplication.addActivity(this);
		TextView tv_next = (TextView) findViewById(R.id.next);
		// The activity itself is the click listener and dispatches on view id in onClick.
		tv_next.setOnClickListener(this);
		tv_next.setText("<<<左滑进入下一步");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			bankCode = edit_bank_code.getText().toString().trim();
			again_bankCode = edit_bank_again_code.getText().toString().trim();
			phoneNumber = edit_band_phonenumber.getText().toString().trim();
			bankName = text_belong_bank.getText().toString().trim();
			// The length is checked on the formatted text, spaces included: 16 digits become "1234
			// 5678 9012 3456" (19 chars) and 19 digits become 23 chars, so those are the bounds.
			if (bankCode.length() <= 23 && bankCode.length() >= 19) {
				// Both fields run through the same formatter, so equal digits give equal text even
				// before the spaces are stripped.
				if (again_bankCode.equals(bankCode)) {
					// Empty until a bank is confirmed in the dialog or restored from datInfo.
					if (bankName.length() > 0) {
						// Only the length of the phone number is checked; its characters are not.
						if (phoneNumber.length() == 11) {
							// Spaces are removed only after validation, so the uploaded card
							// number is digits only.
							bankCode = bankCode.replace(" ", "");
							again_bankCode = again_bankCode.replace(" ", "");
							initData();
						} else {
							ToastUtils.showShortToast("手机号输入有误");
						}
					} else {
						ToastUtils.showShortToast("请选择开户银行");
					}
				} else {
					ToastUtils.showShortToast("两次银行卡号输入不一致");
				}
			} else {
				ToastUtils.showShortToast("银行卡号输入有误");
			}

			break;
		case R.id.title_left_text:
			finish();

			break;
		// This listener is attached in initView.
		case R.id.text_belong_bank:
			showBankSelectDialog();
			break;
		}
	}

	/**
	 * Shows a waiting dialog and posts the user id, the stripped card number, the bank name and
	 * the phone number; onConectOver closes the dialog.
	 */
	public void initData() {
		ProgressDialogManager.showWaiteDialog(this, "正在上传...");
		String url = GardetraDefine.getUrl(GardetraDefine.perfect_data);
		Map<String, Object> data_map = new HashMap<String, Object>();
		data_map.put("coach", UserDataManager.getUserInstance().getUserId());
		data_map.put("bankcard", bankCode);
		data_map.put("bank", bankName);
		data_map.put("bankmobile", phoneNumber);
		NetDataDecode.loadDataPost(url, data_map, GardetraDefine.perfect_data, this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// The dialog is cancelled before the result is checked, so it closes on both success and
		// failure.
		ProgressDialogManager.cancelWaiteDialog();
		if (decode.isLoadOk()) {
			decode.getDataInfo();
			ToastUtils.showShortToast("上传成功");
			// The activity is not finished, so it stays on the back stack under the venue screen.
			startActivity(CreateIntent(SelectVenuesActivity.class));

		} else {
			ToastUtils.showShortToast(decode.getMessage());
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		titleManager = new TitleManager(this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.LEFT_INDEX, "");
		titleManager.setStep("2");
	}

	@Override
	public void initView() {
		edit_bank_code = (EditText) findViewById(R.id.edit_bank_code);
		edit_bank_again_code = (EditText) findViewById(R.id.edit_bank_again_code);
		text_belong_bank = (TextView) findViewById(R.id.text_belong_bank);
		text_belong_bank.setOnClickListener(this);
		edit_band_phonenumber = (EditText) findViewById(R.id.edit_band_phonenumber);
		// The formatters are registered before the saved text is restored, so the setText calls
		// below are formatted too. The draft-saving watchers come later, so they see the formatted
		// text.
		bankCardNumAddSpace(edit_bank_code);
		bankCardNumAddSpace(edit_bank_again_code);
		if (datInfo.getString("bank_code") != null) {
			edit_bank_code.setText(datInfo.getString("bank_code"));
		}
		edit_bank_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = edit_bank_code.getText().toString().trim();
				// This runs on every change, including the formatter's own rewrite, so the stored
				// draft keeps its spaces.
				datInfo.put("bank_code", text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		if (datInfo.getString("bank_again_code") != null) {
			edit_bank_again_code
					.setText(datInfo.getString("bank_again_code"));
		}
		edit_bank_again_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = edit_bank_again_code.getText().toString()
						.trim();
				datInfo.put("bank_again_code", text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Restores both the label and bank_info from the confirmed bank.
		if (datInfo.getString("bank_info") != null) {
			text_belong_bank.setText(datInfo.getString("bank_info"));
			bank_info = datInfo.getString("bank_info");
		}
		if (datInfo.getString("band_phonenumber") != null) {
			edit_band_phonenumber.setText(datInfo
					.getString("band_phonenumber"));
		}
		edit_band_phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = edit_band_phonenumber.getText().toString()
						.trim();
				datInfo.put("band_phonenumber", text);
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

	/**
	 * Builds a new dialog each time it is called. The wheel writes the stopped item into
	 * bank_info, and confirm copies bank_info into the label and datInfo.
	 */
	private void showBankSelectDialog() {
		final Dialog dialog = new Dialog(this, R.style.custom_dialog);
		dialog.setContentView(R.layout.wheel_bank);
		mBankWheel = (WheelView) dialog.findViewById(R.id.wheel_person_height);
		dialog.findViewById(R.id.text_cancle_dialog).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.text_confirm_dialog).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						datInfo.put("bank_info", bank_info);
						text_belong_bank.setText(bank_info);
						dialog.dismiss();
					}
				});

		mBankWheel
				.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
					@Override
					public void onEndFling(TosGallery v) {
						int pos = v.getSelectedItemPosition();
						// mBankWheel is reassigned on each opening, so only the wheel of the
						// current dialog updates the selection.
						if (v == mBankWheel) {
							bank_info = banks.get(pos);
						}
					}
				});
		mBankWheel.setSoundEffectsEnabled(true);

		// The list is cleared so that repeated openings do not append the names again.
		banks.clear();
		for (int i = 0; i < BANK_NAMES.length; i++) {
			banks.add(BANK_NAMES[i]);
		}

		mBankWheel.setAdapter(new BaseAdapter() {
			int mWidth = TosGallery.LayoutParams.MATCH_PARENT;
			// Each row fills the width and is 50 dp tall.
			int mHeight = (int) Utils.dpToPixel(IncomeAccountActivity.this, 50);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = null;
				// A view is created and styled only when none is recycled; a recycled convertView
				// is reused and only its text is set.
				if (convertView == null) {
					convertView = new TextView(IncomeAccountActivity.this);
					convertView.setLayoutParams(new TosGallery.LayoutParams(
							mWidth, mHeight));
					textView = (TextView) convertView;
					textView.setGravity(Gravity.CENTER);

					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					textView.setTextColor(Color.BLACK);
				}
				if (textView == null)
					textView = (TextView) convertView;

				textView.setText(banks.get(position));
				textView.setTextColor(Color.BLACK);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return banks.size();
			}
		});
		// Index 9 is preselected and bank_info is seeded to match, so confirming without scrolling
		// picks BANK_NAMES[9].
		bank_info = banks.get(9);
		mBankWheel.setSelection(9);
		dialog.show();
	}

	/**
	 * Attaches a watcher that rewrites the field as digit groups separated by spaces and keeps the
	 * cursor near where the user typed. Its fields carry state from beforeTextChanged through
	 * onTextChanged to afterTextChanged within one edit.
	 */
	protected void bankCardNumAddSpace(final EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;//记录光标的位置  
			private StringBuffer buffer = new StringBuffer();
			int spacesBefore = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the old length and its space count; afterTextChanged uses the count to
				// shift the cursor.
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				spacesBefore = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						spacesBefore++;
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				// The buffer is cleared in beforeTextChanged, so after this append it holds
				// exactly the new text.
				buffer.append(s.toString());
				// isChanged is set only for a length-changing edit longer than 3 chars while no
				// rewrite is in progress. The setText in afterTextChanged re-enters here with
				// isChanged true and flips it to false, so that nested pass skips formatting and
				// the rewrite does not recurse.
				if (onTextLength != beforeTextLength && onTextLength > 3
						&& !isChanged) {
					isChanged = true;
				} else {

					isChanged = false;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// The cursor position is taken before the text is replaced.
					location = mEditText.getSelectionEnd();
					int index = 0;
					// All spaces are removed first, so the same grouping is rebuilt whether the
					// edit added or removed a space.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int spacesAfter = 0;
					// After an insert, index moves onto the shifted digit, so the next space lands
					// four digits later. For example, "12345678" becomes "1234 5678". A space at
					// 19 is added only when more than 19 chars remain, so 16 digits get 3 spaces
					// and 19 digits get 4.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							spacesAfter++;
						}
						index++;
					}

					// The cursor moves right by the number of added spaces but never left. For
					// example, typing a fifth digit turns "1234" into "1234 5", so spacesAfter 1
					// minus spacesBefore 0 moves the cursor from 5 to 6.
					if (spacesAfter > spacesBefore) {
						location += (spacesAfter - spacesBefore);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String formatted = buffer.toString();
					// Clamped so that Selection.setSelection gets an index within the new text.
					if (location > formatted.length()) {
						location = formatted.length();
					} else if (location < 0) {
						location = 0;
					}

					mEditText.setText(formatted);
					Selection.setSelection(mEditText.getText(), location);
					isChanged = false;
				}
			}
		});
	}
}

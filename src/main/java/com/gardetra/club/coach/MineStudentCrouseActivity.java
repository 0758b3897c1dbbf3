/*
 * Shows one booked course to a coach and lets the coach move its start date and time, then submit
 * the change. initView copies every booking value from the launching Intent into fields and views,
 * and computes the end time from the start time and the course length. The date and time wheel
 * dialogs write their picks back into text_date and text_start_time, and the time dialog
 * recomputes the end time. The submit button posts to schedule_edit through NetDataDecode, and
 * onConectOver handles that reply and the schedule_course reply; on result "0" it sets result code
 * 200 and finishes. When the "flag" extra is false the screen becomes a read-only detail view.
 */
package com.gardetra.club.coach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.DialogManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.wheelview.view.TosGallery;
import com.wheelview.view.Utils;
import com.wheelview.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MineStudentCrouseActivity extends SuperActivity implements
		DialogManager.MyDialogOnClckListener {

	/**
	 * All values below come from Intent extras in initView. id is the booking id sent as buyid,
	 * time is the start as "H:mm", longtime is the course length that setEndTime adds as minutes,
	 * and memberid is the chat partner passed to ChatActivity.
	 */
	private String voucherid;
	private String coursename;
	private String store;
	private String price;
	private String id;
	private String mobile;
	private String memberid;
	private String time;
	private String longtime;
	private String date;
	/**
	 * Defaults to true, which leaves the screen editable; false switches initView to read-only
	 * mode.
	 */
	private boolean flag;
	/**
	 * Only read when flag is false; it decides whether the phone and chat icons stay visible.
	 */
	private boolean consflag;
	private TitleManager titleManager;
	private String username;

	private TextView text_course_name;
	private TextView text_course_price;
	private TextView text_address;
	private TextView text_order_id;
	private TextView text_date;
	private TextView text_start_time;
	private TextView text_end_time;
	private RelativeLayout layout_date;
	private RelativeLayout layout_start_time;
	private ImageView iamgeview_arrow_date;
	private ImageView iamgeview_arrow_time;
	private ImageView image_phone;
	private ImageView image_chat;
	private TextView text_cancle_course;
	private WheelView wheel_time_hours;
	private WheelView wheel_time_minites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up and filled in initView, not here.
		setContentView(R.layout.mine_student_course_layout);
		MyApplication.addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_text:
				finish();
				break;
			case R.id.layout_date:
				showDateSelectDialog();
				break;
			case R.id.layout_start_time:
				showTimeSelectDialog(0);
				break;
			case R.id.image_phone:
				DialogManager.getInstance().showPhoneDialog(
						MineStudentCrouseActivity.this, mobile);
				break;
			case R.id.image_chat:
				// Any exception from the conversation lookup shows a "chat login failed" toast and
				// opens no chat screen. The lookup uses the booking id, while the chat screen is
				// opened for memberid.
				try {
					EMChatManager.getInstance().getConversation(id);
					Intent intent = new Intent(MineStudentCrouseActivity.this,
							ChatActivity.class);
					intent.putExtra("userId", memberid);
					intent.putExtra("userName", username);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.showShortToast("聊天登录失败，重新登录后才可以聊天");
				}
				break;
			case R.id.text_cancle_course:
			{

				// These locals hide the fields of the same name and read what is on screen, so
				// they include any picks made in the dialogs. An empty value shows a toast, and
				// break leaves the switch without submitting.
				String date = text_date.getText().toString().trim();
				String time = text_start_time.getText().toString().trim();
				if (date.length() == 0) {
					ToastUtils.showShortToast("请选择日期");
					break;
				}
				if (time.length() == 0) {
					ToastUtils.showShortToast("请选择时间");
					break;
				}
				// initData is the submit step: it posts the new start time.
				initData();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Callback from DialogManager's confirm button; it sends status "0" and type "0" for this
	 * booking through cancleCourse.
	 */
	public void dialogConfirmClick() {
		cancleCourse("0", id, "0");
	}

	/**
	 * Posts coach user id, status, buyid and type to schedule_course. The waiting dialog shown
	 * here is closed in onConectOver when the reply arrives with type schedule_course.
	 */
	public void cancleCourse(String status, String buyid, String type) {
		ProgressDialogManager.showWaiteDialog(MineStudentCrouseActivity.this,
				"正在提交数据");
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_course);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("status", status);
		dataMap.put("buyid", buyid);
		dataMap.put("type", type);
		NetDataDecode.loadDataPost(url, dataMap,
				GardetraDefine.schedule_course,
				MineStudentCrouseActivity.this);
	}

	/**
	 * Sends starttime as the date text, a space, then the time text. The time dialog writes
	 * unpadded values, so 9 h and 5 m are sent as "9:5", while the initial value is whatever the
	 * "time" extra held.
	 */
	public void initData() {
		ProgressDialogManager.showWaiteDialog(
				MineStudentCrouseActivity.this, "正在提交数据...");
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_edit);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("buyid", id);
		dataMap.put("starttime", text_date.getText().toString().trim() + " "
				+ text_start_time.getText().toString().trim());
		NetDataDecode.loadDataPost(url, dataMap,
						GardetraDefine.schedule_edit,
						MineStudentCrouseActivity.this);
		System.out.println("dataMap:" + dataMap.toString());
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		// The waiting dialog is closed first for every reply type, so both request paths rely on
		// this.
		ProgressDialogManager.cancelWaiteDialog();
		if (type == GardetraDefine.schedule_edit) {
			if (decode.isLoadOk()) {
				CommonDataInfo data_info = decode.getDataInfo();
				String result = data_info.getString("result").trim();
				String info = data_info.getString("info").trim();
				// Result "0" counts as success; any other result shows the server's info text and
				// keeps the screen open. A failed load shows decode's own message instead.
				if (result.equals("0")) {
					// The launching Intent is returned as result data with code 200.
					Intent intent = getIntent();
					setResult(200, intent);
					finish();
				} else {
					ToastUtils.showShortToast(info);
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		} else if (type == GardetraDefine.schedule_course) {
			if (decode.isLoadOk()) {
				CommonDataInfo data_info = decode.getDataInfo();
				String result = data_info.getString("result").trim();
				String info = data_info.getString("info").trim();
				if (result.equals("0")) {
					// This new Intent only travels as result data; setResult does not start
					// TodayActivity.
					Intent intent = new Intent(MineStudentCrouseActivity.this,
							TodayActivity.class);
					setResult(200, intent);
					finish();
				} else {
					ToastUtils.showShortToast(info);
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		// titleManager must exist before initView runs with flag false, because that branch calls
		// it.
		titleManager = new TitleManager(this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.LEFT_INDEX, "修改日程");
	}

	@Override
	public void initView() {
		// Missing extras become null. time and longtime are parsed below, so a null, non-numeric,
		// or colon-free value throws from split or parseInt.
		Intent intent = getIntent();
		voucherid = intent.getStringExtra("voucherid");
		coursename = intent.getStringExtra("coursename");
		store = intent.getStringExtra("store");
		price = intent.getStringExtra("price");
		id = intent.getStringExtra("id");
		mobile = intent.getStringExtra("mobile");
		time = intent.getStringExtra("time");
		longtime = intent.getStringExtra("longtime");
		memberid = intent.getStringExtra("memberid");
		date = intent.getStringExtra("date");
		username = intent.getStringExtra("username");
		flag = intent.getBooleanExtra("flag", true);
		consflag = intent.getBooleanExtra("consflag", false);
		text_course_name = (TextView) findViewById(R.id.text_course_name);
		text_course_price = (TextView) findViewById(R.id.text_course_price);
		text_address = (TextView) findViewById(R.id.text_address);
		text_order_id = (TextView) findViewById(R.id.text_order_id);
		text_date = (TextView) findViewById(R.id.text_date);
		text_start_time = (TextView) findViewById(R.id.text_start_time);
		text_end_time = (TextView) findViewById(R.id.text_end_time);
		layout_date = (RelativeLayout) findViewById(R.id.layout_date);
		layout_start_time = (RelativeLayout) findViewById(R.id.layout_start_time);
		iamgeview_arrow_date = (ImageView) findViewById(R.id.iamgeview_arrow_date);
		iamgeview_arrow_time = (ImageView) findViewById(R.id.iamgeview_arrow_time);
		image_phone = (ImageView) findViewById(R.id.image_phone);
		image_chat = (ImageView) findViewById(R.id.image_chat);
		layout_date.setOnClickListener(this);
		layout_start_time.setOnClickListener(this);
		image_phone.setOnClickListener(this);
		image_chat.setOnClickListener(this);
		text_cancle_course = (TextView) findViewById(R.id.text_cancle_course);
		text_cancle_course.setOnClickListener(this);

		text_course_name.setText(coursename);
		// Price is shown as given, wrapped in a currency sign and unit, with no number formatting.
		text_course_price.setText("￥ " + price + " 元");
		text_address.setText(store);
		text_order_id.setText(voucherid);
		text_date.setText(date);
		text_start_time.setText(time);
		// Expects "H:mm". For example, "9:40" gives hours 9 and minutes 40 for setEndTime.
		final String[] timeStr = time.split(":");
		int hours = Integer.parseInt(timeStr[0]);
		int minites = Integer.parseInt(timeStr[1]);
		setEndTime(hours, minites);

		// 获取当前时间
		DateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String curTime = df.format(curDate);

		try {
			Date now = df.parse(curTime);
			// This local hides the date field only inside the try block.
			Date date = df.parse(time);
			long elapsed = now.getTime() - date.getTime();
			long day = elapsed / (24 * 60 * 60 * 1000);
			hour = (int) (elapsed / (60 * 60 * 1000) - day * 24);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read-only detail mode: the date and time rows stop taking clicks, their arrows hide, the
		// title changes, and the submit button is removed.
		if (!flag) {
			layout_date.setEnabled(false);
			layout_start_time.setEnabled(false);
			iamgeview_arrow_date.setVisibility(View.INVISIBLE);
			iamgeview_arrow_time.setVisibility(View.INVISIBLE);
			titleManager.HideImageView(TitleManager.RIGHT_INDEX);
			titleManager.changeText(TitleManager.LEFT_INDEX, "日程详情");
			text_cancle_course.setVisibility(View.GONE);
			if (consflag) {
				image_phone.setVisibility(View.VISIBLE);
				image_chat.setVisibility(View.VISIBLE);
			} else {
				image_phone.setVisibility(View.GONE);
				image_chat.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 计算结束时间
	 */
	public void setEndTime(int hours, int minites) {
		// Adds the length to the start minutes. For example, 9:40 plus 90 gives 130, which is at
		// least 60, so minutes are 130 % 60 = 10 and hours are 130 / 60 + 9 = 11, shown as
		// "11:10".
		int duration = Integer.parseInt(longtime);
		int start_hours = minites / 60;
		int start_minites = minites % 60;
		if (duration + minites >= 60) {
			int end_time_minites = (duration + minites) % 60;
			int end_time_hours = (duration + minites) / 60 + hours;
			// A single subtraction wraps past midnight. For example, 23:30 plus 60 gives 24, which
			// becomes 0 and is shown as "00:30".
			if (end_time_hours >= 24) {
				end_time_hours = end_time_hours - 24;
			}
			// Each branch zero-pads hours and minutes below 10 to two digits.
			if (end_time_minites < 10) {
				if (end_time_hours < 10) {
					text_end_time.setText("0" + end_time_hours + ":0"
							+ end_time_minites);
				} else {
					text_end_time.setText(end_time_hours + ":0"
							+ end_time_minites);
				}
			} else {
				if (end_time_hours < 10) {
					text_end_time.setText("0" + end_time_hours + ":"
							+ end_time_minites);
				} else {
					text_end_time.setText(end_time_hours + ":"
							+ end_time_minites);
				}
			}
		} else {
			// The sum stays below 60, so the hour is unchanged. For example, 9:05 plus 45 gives
			// "09:50".
			int end_time_minites = duration + minites;
			int end_time_hours = hours;
			if (end_time_minites < 10) {
				if (end_time_hours < 10) {
					text_end_time.setText("0" + end_time_hours + ":0"
							+ end_time_minites);
				} else {
					text_end_time.setText(end_time_hours + ":0"
							+ end_time_minites);
				}
			} else {
				if (end_time_hours < 10) {
					text_end_time.setText("0" + end_time_hours + ":"
							+ end_time_minites);
				} else {
					text_end_time.setText(end_time_hours + ":"
							+ end_time_minites);
				}
			}
		}
	}

	// 选择上课日期
	private void showDateSelectDialog() {
		// The wheel fields are reassigned on each open, and mListener compares against them.
		// Adapters must be set before prepareData, because prepareData casts getAdapter() to
		// WheelTextAdapter.
		final Dialog dialog = new Dialog(MineStudentCrouseActivity.this,
				R.style.custom_dialog);
		dialog.setContentView(R.layout.wheel_date);
		mDateWheel = (WheelView) dialog.findViewById(R.id.wheel_date);
		mMonthWheel = (WheelView) dialog.findViewById(R.id.wheel_month);
		mYearWheel = (WheelView) dialog.findViewById(R.id.wheel_year);
		// This local hides the activity's text_date; the confirm handler below qualifies the field
		// explicitly to reach it.
		TextView text_date = (TextView) dialog.findViewById(R.id.text_date_icon);
		text_date.setText("选择日期");
		mDateWheel.setOnEndFlingListener(mListener);
		mMonthWheel.setOnEndFlingListener(mListener);
		mYearWheel.setOnEndFlingListener(mListener);
		mDateWheel.setSoundEffectsEnabled(true);
		mMonthWheel.setSoundEffectsEnabled(true);
		mYearWheel.setSoundEffectsEnabled(true);
		mDateWheel.setAdapter(new WheelTextAdapter(
				MineStudentCrouseActivity.this));
		mMonthWheel.setAdapter(new WheelTextAdapter(
				MineStudentCrouseActivity.this));
		mYearWheel.setAdapter(new WheelTextAdapter(
				MineStudentCrouseActivity.this));
		prepareData();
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
						// Writes the wheel state kept in mCurYear, mCurMonth and mCurDate, not the
						// wheels' current positions.
						MineStudentCrouseActivity.this.text_date
								.setText(formatDate());
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * One wheel row. mIndex is the value passed to the setters (month 0–11, full year, or day from
	 * 1), mText is its label, and mColor is the text color getView applies.
	 */
	protected class TextInfo {
		public int mIndex;
		public String mText;
		public boolean mIsSelected = false;
		public int mColor = Color.BLACK;

		public TextInfo(int index, String text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
		}

	}

	/**
	 * Plain-text adapter for the date wheels. getCount is 0 until setData is called, and setData
	 * triggers a redraw.
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			// The default height of 50 is in dp and is converted to pixels once here; setItemSize
			// converts its height the same way.
			mHeight = (int) Utils.dpToPixel(context, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) Utils.dpToPixel(mContext, height);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// New rows are centered 20dp black TextViews. A recycled convertView is assumed to be
			// one of these and is cast back.
			if (convertView == null) {
				convertView = new TextView(mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				tv = (TextView) convertView;
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tv.setTextColor(Color.BLACK);
			}

			if (tv == null) {
				tv = (TextView) convertView;
			}
			// getView is only asked for positions below getCount, so mData is non-null here.
			TextInfo info = mData.get(position);
			tv.setText(info.mText);
			tv.setTextColor(info.mColor);

			return convertView;
		}
	}

	/**
	 * After a fling stops, the selected position is mapped through that wheel's list to its
	 * mIndex. For example, position 0 on the year wheel gives 1600.
	 */
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

		@Override
		public void onEndFling(TosGallery v) {
			int pos = v.getSelectedItemPosition();
			if (v == mDateWheel) {
				TextInfo info = mDates.get(pos);
				setDate(info.mIndex);
			} else if (v == mMonthWheel) {
				TextInfo info = mMonths.get(pos);
				setMonth(info.mIndex);
			} else if (v == mYearWheel) {
				TextInfo info = mYears.get(pos);
				setYear(info.mIndex);
			}
		}
	};

	private static final String[] MONTH_NAME = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12" };
	/**
	 * Indexed by 0-based month; the February entry is replaced in prepareDayData according to the
	 * year.
	 */
	private static final int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };

	ArrayList<TextInfo> mMonths = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mYears = new ArrayList<TextInfo>();
	ArrayList<TextInfo> mDates = new ArrayList<TextInfo>();
	WheelView mDateWheel = null;
	WheelView mMonthWheel = null;
	WheelView mYearWheel = null;
	/**
	 * Selected day (from 1), month (0-based like Calendar.MONTH) and full year; formatDate reads
	 * all three.
	 */
	int mCurDate = 0;
	int mCurMonth = 0;
	int mCurYear = 0;

	/**
	 * Every open resets the wheels to today rather than to the booking's date.
	 */
	private void prepareData() {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH);
		int curDate = c.get(Calendar.DATE);
		// Year rows run from 1600 to 2100, so a year's row index is year − 1600.
		int fromYear = 1600;
		int toYear = 2100;
		mCurDate = curDate;
		mCurMonth = curMonth;
		mCurYear = curYear;

		mMonths.clear();
		mYears.clear();
		int i;
		for (i = 0; i < MONTH_NAME.length; i++) {
			mMonths.add(new TextInfo(i, MONTH_NAME[i], i == curMonth));
		}

		for (i = fromYear; i <= toYear; i++) {
			mYears.add(new TextInfo(i, String.valueOf(i), i == curYear));
		}

		((WheelTextAdapter) mMonthWheel.getAdapter()).setData(mMonths);
		((WheelTextAdapter) mYearWheel.getAdapter()).setData(mYears);
		prepareDayData(curYear, curMonth, curDate);

		mMonthWheel.setSelection(curMonth);
		mYearWheel.setSelection(curYear - fromYear);
		// Day rows start at 1, so today's row is curDate − 1.
		mDateWheel.setSelection(curDate - 1);
	}

	private String formatDate() {
		// The month is shifted from 0-based and padded. For example, month index 2 and day 7
		// produce the suffix "-03-07".
		return String.format("%d-%02d-%02d", mCurYear, mCurMonth + 1, mCurDate);
	}

	private void setDate(int date) {
		if (date != mCurDate) {
			mCurDate = date;
		}
	}

	/**
	 * Changing the year rebuilds the day list too, since February's length depends on it.
	 */
	private void setYear(int year) {
		// A year change rebuilds the day list, because February's length depends on the year. If
		// day 29 was selected and the new year is not a leap year, mCurDate becomes 28.
		if (year != mCurYear) {
			mCurYear = year;
			prepareDayData(year, mCurMonth, Calendar.getInstance().get(Calendar.DATE));
		}
	}

	private void setMonth(int month) {
		if (month != mCurMonth) {
			mCurMonth = month;
			final Calendar calendar = Calendar.getInstance();
			// The new day list marks today's day of the month as selected. mCurDate is left as it
			// was unless the new month is shorter (see prepareDayData).
			int date = calendar.get(Calendar.DATE);
			prepareDayData(mCurYear, month, date);
		}
	}

	private boolean isLeapYear(int year) {
		// Gregorian rule: 1900 is not a leap year, 2000 is.
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	private void prepareDayData(int year, int month, int curDate) {
		mDates.clear();

		int days = DAYS_PER_MONTH[month];

		// Month 1 is February in 0-based numbering.
		if (1 == month) {
			if (isLeapYear(year)) {
				days = 29;
			} else {
				days = 28;
			}
		}

		// Rows run from 1 to days; only the row equal to curDate is flagged as selected.
		for (int i = 1; i <= days; i++) {
			mDates.add(new TextInfo(i, String.valueOf(i), i == curDate));
		}
		// A day past the month's end, such as the 31st kept from a longer month, becomes its last
		// day, where the day wheel stops too.
		if (mCurDate > days) {
			mCurDate = days;
		}

		((WheelTextAdapter) mDateWheel.getAdapter()).setData(mDates);
	}

	/**
	 * These arrays only size the label lists: 24 hours and 60 minutes.
	 */
	private String[] hours = new String[24];
	private String[] minites = new String[60];
	ArrayList<String> hoursList = new ArrayList<String>();
	ArrayList<String> minitesList = new ArrayList<String>();
	/**
	 * Current wheel labels such as "12  h" and "30  m"; the confirm handler strips the suffix and
	 * parses the number.
	 */
	String hours_info;
	String minites_info;
	/**
	 * Set in initView from the hour difference between now and the start time.
	 */
	private int hour;

	// 选择时间
	private void showTimeSelectDialog(final int type) {
		final Dialog dialog = new Dialog(MineStudentCrouseActivity.this,
				R.style.custom_dialog);
		dialog.setContentView(R.layout.wheel_time);
		wheel_time_hours = (WheelView) dialog
				.findViewById(R.id.wheel_time_hours);
		wheel_time_minites = (WheelView) dialog
				.findViewById(R.id.wheel_time_minites);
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
						// Only type 0 is handled. For example, "9  h".split("h")[0].trim() gives
						// "9", and with "5  m" the start text becomes "9:5" before setEndTime
						// recomputes the end time.
						dialog.dismiss();
						switch (type) {
							case 0:
								int change_hour = Integer
										.parseInt(hours_info.split("h")[0]
												.trim());
								int change_minite = Integer.parseInt(minites_info
										.split("m")[0].trim());
								text_start_time.setText(hours_info.split("h")[0]
										.trim() + ":"
										+ minites_info.split("m")[0].trim());
								@SuppressWarnings("unused")
								String[] time = text_end_time.getText().toString()
										.trim().split(":");
								setEndTime(change_hour, change_minite);
							default:
								break;
						}
					}
				});
		wheel_time_hours
				.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {

					@Override
					public void onEndFling(TosGallery v) {
						int pos = v.getSelectedItemPosition();
						// The label only changes on a fling. If the user confirms without moving a
						// wheel, the defaults set below apply.
						if (v == wheel_time_hours) {
							hours_info = hoursList.get(pos);
						}
					}
				});
		// hours时
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		wheel_time_hours.setSoundEffectsEnabled(true);
		hoursList.clear();
		for (int i = 0; i < hours.length; i++) {
			hoursList.add(i + "  h");
		}
		wheel_time_hours.setAdapter(new BaseAdapter() {
			int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			int mHeight = (int) Utils.dpToPixel(
					MineStudentCrouseActivity.this, 50);

			@Override
			public int getCount() {
				return hoursList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = null;
				if (convertView == null) {
					convertView = new TextView(
							MineStudentCrouseActivity.this);
					convertView.setLayoutParams(new TosGallery.LayoutParams(
							mWidth, mHeight));
					tv = (TextView) convertView;
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					tv.setTextColor(Color.BLACK);
				}

				if (tv == null) {
					tv = (TextView) convertView;
				}
				tv.setText(hoursList.get(position));
				tv.setTextColor(Color.BLACK);
				return convertView;
			}
		});
		// The wheel opens at 12 h and 30 m whatever the current start time is, so confirming
		// untouched writes "12:30".
		hours_info = hoursList.get(12);
		wheel_time_hours.setSelection(12);

		wheel_time_minites
				.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {

					@Override
					public void onEndFling(TosGallery v) {
						int pos = v.getSelectedItemPosition();
						if (v == wheel_time_minites) {
							minites_info = minitesList.get(pos);
						}
					}
				});
		// minites分
		wheel_time_minites.setSoundEffectsEnabled(true);
		minitesList.clear();
		for (int i = 0; i < minites.length; i++) {
			minitesList.add(i + "  m");
		}
		wheel_time_minites.setAdapter(new BaseAdapter() {
			int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			int mHeight = (int) Utils.dpToPixel(
					MineStudentCrouseActivity.this, 50);

			@Override
			public int getCount() {
				return minitesList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = null;
				if (convertView == null) {
					convertView = new TextView(
							MineStudentCrouseActivity.this);
					convertView.setLayoutParams(new TosGallery.LayoutParams(
							mWidth, mHeight));
					tv = (TextView) convertView;
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					tv.setTextColor(Color.BLACK);
				}

				if (tv == null) {
					tv = (TextView) convertView;
				}

				tv.setText(minitesList.get(position));
				tv.setTextColor(Color.BLACK);

				return convertView;
			}
		});
		// The minute default must be set before dialog.show(), because confirm parses minites_info
		// directly.
		minites_info = minitesList.get(30);
		wheel_time_minites.setSelection(30);
		dialog.show();
	}
}

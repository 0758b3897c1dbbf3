/*
 * Shows a coach's month of lessons as a calendar of per-day counts and a list of lesson rows, with
 * tabs that filter by status. initData posts the coach id, date range and status filter, and
 * onConectOver receives the reply. It then counts lessons per date with getMap, hands those counts
 * to the header calendar through setCalendarData, and fills MyAdapter. The fields startDate,
 * endDate and type hold the current range and tab. MessageReceiver changes the month on a
 * "com.gardetra.getday" broadcast and reloads with the same tab.
 */
package com.gardetra.club.coach;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.maxwin.view.CourseCountXListView;
import me.maxwin.view.CourseCountXListViewHeader;

@SuppressLint("ResourceAsColor")
public class CourseCountActivity extends SuperActivity implements
		CourseCountXListView.IXListViewListener {

	/**
	 * Kept as strings because they are joined straight into "year-month-day" request dates and the
	 * header text.
	 */
	private String day, month, year;
	/**
	 * Scratch list of the date of each returned row; it must be empty before each response is
	 * read.
	 */
	List<String> dates = new ArrayList<String>();

	/**
	 * Current query range: the first of the shown month up to the current day. The tab listeners
	 * and the receiver read these, so they must be set before any tab is tapped.
	 */
	public String startDate, endDate;
	private CourseCountXListView xlistview;
	private MyAdapter adapter;
	private MessageReceiver receiver;
	private LoadProgressManager loadProgressManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.course_count_layout);

		// The loading indicator started here is ended in onConectOver, whether or not the request
		// succeeded.
		loadProgressManager = new LoadProgressManager(CourseCountActivity.this,
				this);
		loadProgressManager.start();

		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// A high priority makes this receiver run early when the action is sent as an ordered
		// broadcast; it has no effect on normal broadcasts.
		filter.setPriority(1000);
		filter.addAction("com.gardetra.getday");
		registerReceiver(receiver, filter);


		// These locals hide the startDate and endDate fields, so the first load uses them without
		// changing the fields.
		String startDate = year + "-" + month + "-"
				+ "1";
		String endDate = year + "-" + month + "-"
				+ day;

		initData(startDate, endDate, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		default:
			break;
		}
	}

	boolean firstFlag = false;

	/**
	 * @param startdate
	 *            开始时间yyyy-MM-dd
	 * @param enddate
	 *            结束时间yyyy-MM-dd
	 * @param Status
	 *            1使用 0 没使用 ”“全部
	 */
	public void initData(String startdate, String enddate, String Status) {
		// The reply does not come back from this method. NetDataDecode calls onConectOver on this
		// activity, with schedule_today as the type.
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_today);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("startdate", startdate);
		dataMap.put("enddate", enddate);
		dataMap.put("status", Status);

		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_today, this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, final int type) {

		// Both the inline loading view and the wait dialog from a tab tap are closed before the
		// result is read, so neither stays up after a failed request.
		loadProgressManager.end();
		ProgressDialogManager.cancelWaiteDialog();

		if (decode.isLoadOk()) {
			List<CommonDataInfo> list = decode.getList();
			if (list != null && list.size() > 0) {
				if (list.size() != 0) {
					// The header count is the number of rows, not of distinct dates; three lessons
					// on one day count as 3.
					xlistview.getHeadView().setCourseNumber(list.size());

					for (int i = 0; i < list.size(); i++) {
						// dates is filled per response and cleared right after getMap, so counts
						// never carry over from an earlier request.
						dates.add(list.get(i).getString("date"));
					}
					// Turns the per-row dates into a count for each distinct date, so a day with
					// two lessons gets the value 2 on the calendar.
					Map<String, Integer> map = getMap(dates);
					dates.clear();

					setCalendarData(map);
				} else {
					xlistview.getHeadView().setCourseNumber(0);
				}
				adapter.updateListView(list);

			} else {
				// A successful but empty reply clears the list and the calendar marks, and sets
				// the count to 0, so marks from an earlier tab or month do not remain.
				adapter.updateListView(new ArrayList<CommonDataInfo>());
				xlistview.setSchedule(null, null, null, null);
				xlistview.getHeadView().setCourseNumber(0);
			}
		} else {
			// On a failed load the same reset is done, and an empty map is also passed to
			// setCalendarData.
			setCalendarData(new HashMap<String, Integer>());
			adapter.updateListView(new ArrayList<CommonDataInfo>());
			xlistview.setSchedule(null, null, null, null);
			xlistview.getHeadView().setCourseNumber(0);

		}
	}

	// 课程安排
	public void setCalendarData(Map<String, Integer> map) {

		// Four arrays that run in parallel; index i in each describes the same date, and the
		// header reads them together.
		String[] years = new String[map.size()];
		String[] months = new String[map.size()];
		String[] days = new String[map.size()];
		String[] numberCourses = new String[map.size()];

		List<String> keyList = new ArrayList<String>();
		List<String> valueList = new ArrayList<String>();
		// Keys and values are taken in one pass over the same entry set, so keyList.get(i) and
		// valueList.get(i) always belong to the same date.
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = "" + String.valueOf(entry.getValue());
			keyList.add(key);
			valueList.add(value);
		}

		for (int i = 0; i < map.size(); i++) {

			// Each key must be in the form year-month-day with numeric parts, or parseInt throws.
			String[] strDate = keyList.get(i).split("-");
			String monthStr = strDate[1];
			String dayStr = strDate[2];
			years[i] = strDate[0];
			// Strips a leading zero from a month below 10: "05" becomes "5", while "5" and "12"
			// stay as they are. The calendar therefore gets months without padding.
			if (Integer.parseInt(monthStr) < 10) {
				if (monthStr.contains("0")) {
					months[i] = monthStr.substring(1,
							monthStr.length());
				} else {
					months[i] = monthStr;
				}
			} else {
				months[i] = monthStr;
			}
			// Days get the same treatment as months, for example "07" becomes "7".
			if (Integer.parseInt(dayStr) < 10) {
				if (dayStr.contains("0")) {
					days[i] = dayStr.substring(1, dayStr.length());
				} else {
					days[i] = dayStr;
				}
			} else {
				days[i] = dayStr;
			}
			numberCourses[i] = valueList.get(i);

		}

		// With an empty map all four arrays have length zero, so no day is marked.
		xlistview.setSchedule(years, months, days, numberCourses);

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		TitleManager manager = new TitleManager(this, "", this);
		// Hides the right title image and shows the page title in the left title slot.
		manager.HideImageView(TitleManager.RIGHT_INDEX).changeText(TitleManager.LEFT_INDEX, "课程统计");
	}

	@Override
	public void initView() {
		xlistview = (CourseCountXListView) this.findViewById(R.id.xlistview);
		xlistview.setXListViewListener(this);
		xlistview.setDivider(null);
		// Both pull gestures are turned off, so onRefresh and onLoadMore stay empty; a new load
		// only happens through a tab or the month broadcast.
		xlistview.setPullRefreshEnable(false);
		xlistview.setPullLoadEnable(false);
		adapter = new MyAdapter();
		xlistview.setAdapter(adapter);
		// The initial year, month and day come from static fields on the header class, read as
		// numbers and turned into strings.
		day = CourseCountXListViewHeader.day + "";
		month = CourseCountXListViewHeader.month + "";
		year = CourseCountXListViewHeader.year + "";
		// Pads the month to two digits for the header text, so month 5 shows as "year.05". The
		// request dates below use the unpadded month.
		if (Integer.parseInt(month) < 10) {
			xlistview.getHeadView().setTextDate(year + "." + "0" + month);
		} else {
			xlistview.getHeadView().setTextDate(year + "." + month);
		}

		// The colour selectedColor marks the selected tab, and otherColor is used for the other two
		// tabs.
		final int selectedColor = this.getResources().getColor(
				R.color.dangtian);
		final int  otherColor = this.getResources().getColor(R.color.color_deep_grey);

		startDate = year + "-" + month + "-"
				+ "1";
		endDate = year + "-" + month + "-"
				+ day;
		
		// Each tab colours itself, greys the other two, shows the wait dialog, saves its status in
		// type and reloads the current range. One is all lessons (""), two is "1" and three is
		// "0".
		xlistview.getHeadView().getOneView()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						xlistview.getHeadView().getOneView().setTextColor(selectedColor);
						xlistview.getHeadView().getTwoView().setTextColor(otherColor);
						xlistview.getHeadView().getThreeView().setTextColor(otherColor);
						ProgressDialogManager.showWaiteDialog(
								CourseCountActivity.this, "加载中...");
						// type is saved before the request so a later month change reloads with
						// the same filter.
						type = "";
						initData(startDate, endDate, "");
					}
				});
		xlistview.getHeadView().getTwoView()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						xlistview.getHeadView().getOneView().setTextColor(otherColor);
						xlistview.getHeadView().getTwoView().setTextColor(selectedColor);
						xlistview.getHeadView().getThreeView().setTextColor(otherColor);
						ProgressDialogManager.showWaiteDialog(
								CourseCountActivity.this, "加载中...");
						type = "1";
						initData(startDate, endDate, "1");
					}
				});
		xlistview.getHeadView().getThreeView()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						xlistview.getHeadView().getOneView().setTextColor(otherColor);
						xlistview.getHeadView().getTwoView().setTextColor(otherColor);
						xlistview.getHeadView().getThreeView().setTextColor(selectedColor);
						ProgressDialogManager.showWaiteDialog(
								CourseCountActivity.this, "加载中...");
						type = "0";
						initData(startDate, endDate, "0");
					}
				});
	}

	/**
	 * Counts how often each string occurs in list. The set skips any value already counted, and
	 * for the first occurrence the inner loop counts later equal entries on top of the initial 1.
	 * For example ["A","B","A"] gives A=2 and B=1. Empty input gives an empty map.
	 */
	public Map<String, Integer> getMap(List<String> list) {

		Map<String, Integer> mapRepearDate = new HashMap<String, Integer>();
		Set<String> set = new HashSet<String>();
		int count = 1;
		for (int i = 0; i < list.size(); i++) {
			String current = list.get(i);
			if (!set.contains(current)) {
				set.add(current);
			} else {
				continue;
			}
			for (int j = i+1; j < list.size(); j++) {
				String other = list.get(j);
				if (current.equals(other)) {
					count++;
				}
			}
				mapRepearDate.put(current, count);
				// count is reset for the next distinct value; without this, counts would build up
				// across dates.
				count = 1;
		}
			return mapRepearDate;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Holds its own copy of the rows. updateListView replaces the contents rather than the list
	 * object, and a null argument just empties it.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();

		public void updateListView(List<CommonDataInfo> list) {
			this.list.clear();
			if (list != null) {
				this.list.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used by this screen; clicks read rows straight from list by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the holder in the tag saves the findViewById
			// calls when a view is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CourseCountActivity.this)
						.inflate(R.layout.course_count_list_itemt, null);
				holder.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				holder.text_time = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				holder.text_course_name = (TextView) convertView
						.findViewById(R.id.text_course_name);
				holder.text_address = (TextView) convertView
						.findViewById(R.id.text_address);
				holder.text_order_id = (TextView) convertView
						.findViewById(R.id.text_order_id);
				holder.imageView_header = (ImageView) convertView
						.findViewById(R.id.imageView_header);
				holder.image_finish = (ImageView) convertView
						.findViewById(R.id.image_finish);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommonDataInfo infor = list.get(position);
			// 日期
			String date = infor.getString("date");
			holder.text_date.setText(date);
			// 时间端
			String[] timeStr = infor.getString("time").split(":");
			// 时
			int hours = Integer.parseInt(timeStr[0]);
			// 分
			int minites = Integer.parseInt(timeStr[1]);
			// 时长
			int longT = Integer.parseInt(infor.getString("longtime"));

			// The end time is the start "HH:mm" plus longtime minutes.
			int extraHours = minites / 60;
			int leftMinutes = minites % 60;
			// When the sum reaches the next hour it carries into the hours. For example "09:50"
			// plus 45 gives 95 minutes, so 35 minutes and 9+1=10 hours, shown as "09:50-10:35".
			// Hours of 24 or more wrap by 24 once.
			if (longT + minites >= 60) {
				int newMinite = (longT + minites) % 60;
				int newHours = (longT + minites) / 60 + hours;
				if (newHours >= 24) {
					newHours = newHours - 24;
				}
				// Hours and minutes below 10 get a leading "0" so the end reads like "HH:mm".
				if (newMinite < 10) {
					if (newHours < 10) {
						holder.text_time.setText(infor.getString("time")
								+ "-0" + newHours + ":0" + newMinite);
					} else {
						holder.text_time.setText(infor.getString("time") + "-"
								+ newHours + ":0" + newMinite);
					}
				} else {
					if (newHours < 10) {
						holder.text_time.setText(infor.getString("time")
								+ "-0" + newHours + ":" + newMinite);
					} else {
						holder.text_time.setText(infor.getString("time") + "-"
								+ newHours + ":" + newMinite);
					}
				}
			} else {
				// With no carry the hour stays the same. For example "09:10" plus 30 shows as
				// "09:10-09:40".
				int newMinite = longT + minites;
				int newHours = hours;
				if (newMinite < 10) {
					if (newHours < 10) {
						holder.text_time.setText(infor.getString("time")
								+ "-0" + newHours + ":0" + newMinite);
					} else {
						holder.text_time.setText(infor.getString("time") + "-"
								+ newHours + ":0" + newMinite);
					}
				} else {
					if (newHours < 10) {
						holder.text_time.setText(infor.getString("time")
								+ "-0" + newHours + ":" + newMinite);
					} else {
						holder.text_time.setText(infor.getString("time") + "-"
								+ newHours + ":" + newMinite);
					}
				}
			}

			// 是否团操
			String isgroup = infor.getString("isgroup");

			// isgroup must be numeric. 0 is a personal lesson, and any other value is treated as a
			// group class whose description holds the booked head count shown against the maximum.
			if (Integer.parseInt(isgroup) == 0) {// 个人
				holder.text_name.setText(infor.getString("description"));
				holder.text_order_id.setText(infor.getString("voucherid"));
			} else {// 团操
				String maxmemebernum = infor.getString("maxmemebernum");
				holder.text_name.setText("人数比例:"
						+ infor.getString("description") + "/" + maxmemebernum);
				holder.text_order_id.setText("团操课程多个订单");
			}
			// 价格
			holder.text_price.setText("￥ " + infor.getString("price") + " 元");
			// 课程
			holder.text_course_name.setText(infor.getString("coursename"));
			// 地址

			holder.text_address.setText(infor.getString("store"));

			// The position is stored on the row layout so the click handler reads the row's
			// current index at click time.
			holder.layout.setTag(position);

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag always holds the integer set in getView, so toString and parseInt
					// give back the position.
					int p = Integer.parseInt(v.getTag().toString());
					CommonDataInfo infor = list.get(p);
					String price = infor.getString("price");
					String quantity = infor.getString("quantity");
					String orderid = infor.getString("buyid");
					String regdate = infor.getString("regdate");// 支付
					Intent intent = CreateIntent(OrderDetailsActivity.class);
					intent.putExtra("id", orderid);
					intent.putExtra("buyid", orderid);
					intent.putExtra("voucherid", infor.getString("voucherid"));
					intent.putExtra("price", price);
					// allprice starts as the single price and is replaced below for personal rows
					// only.
					intent.putExtra("allprice", price);
					intent.putExtra("regdate", regdate);
					intent.putExtra("pic", infor.getString("pic"));
					intent.putExtra("name", infor.getString("coursename"));
					intent.putExtra("appointment", infor.getString("date"));
					intent.putExtra("starttime", infor.getString("time"));
					intent.putExtra("longtime", infor.getString("longtime"));
					intent.putExtra("store", infor.getString("store"));
					// A personal row names its student, and its order's total is the lesson
					// price times the order's lesson count. A group class row holds its head
					// count and no single order.
					if (Integer.parseInt(infor.getString("isgroup")) == 0) {
						intent.putExtra("studentname", infor.getString("description"));
						// BigDecimal keeps the decimal product exact, and toPlainString avoids
						// exponent form; for example "120.5" times "3" gives "361.5". A price or
						// quantity that is not numeric throws here.
						intent.putExtra("allprice", new BigDecimal(price).multiply(new BigDecimal(quantity)).toPlainString());
					}
					startActivity(intent);
				}
			});

			// 图像
			String pic = infor.getString("pic");
			// The image view is tagged with the row position too, alongside the loader's own view
			// handling.
			holder.imageView_header.setTag(position);
			ImageLoaderManager.getInstance().displayImage(pic,
					holder.imageView_header, null, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// The loaded bitmap is cut to a centred 100 by 100 thumbnail before it
							// is shown.
							Bitmap myBitmap = ThumbnailUtils.extractThumbnail(
									bitmap, 100, 100);
							ImageView imageview = (ImageView) view;
							imageview.setImageBitmap(myBitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, null);

			// 消课
			String status = infor.getString("status");
			// Status "0" hides the badge, "1" shows the finished image and "4" shows the revoked
			// image.
			if (status.equals("0")) {// 预约
				holder.image_finish.setVisibility(View.GONE);
			} else if (status.equals("1")) {// 消课
				holder.image_finish.setVisibility(View.VISIBLE);
				holder.image_finish.setImageResource(R.drawable.finish);
			} else if (status.equals("4")) {
				holder.image_finish.setVisibility(View.VISIBLE);
				holder.image_finish.setImageResource(R.drawable.revoke);
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView text_date, text_name, text_price, text_time, text_course_name,
				text_address, text_order_id;
		ImageView imageView_header;
		ImageView image_finish;
		LinearLayout layout;
	}

	/**
	 * On any message this only turns off load-more on the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			xlistview.setPullLoadEnable(false);
		};
	};

	/**
	 * Status filter of the last tab tapped ("" all, "1", "0"); MessageReceiver reuses it when the
	 * month changes.
	 */
	String type = "";

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
	}

	/**
	 * 注册一个广播接收器
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.gardetra.getday".equals(intent.getAction())) {
				// The new range runs from the first of the broadcast month to its given day. The
				// header shows the month as it was received, with no padding added.
				day = intent.getStringExtra("day");
				month = intent.getStringExtra("month");
				year = intent.getStringExtra("year");
				xlistview.getHeadView().setTextDate(year + "." + month);
				startDate = year + "-" + month + "-"
						+ "1";
				endDate = year + "-" + month + "-"
						+ day;
				ProgressDialogManager.showWaiteDialog(CourseCountActivity.this, "加载中...");
				// The reload keeps the current tab; a type other than "", "1" or "0" would skip
				// the request, though the wait dialog is already shown.
				if (type.equals("")) {
					initData(startDate, endDate, "");
				} else if (type.equals("1")) {
					initData(startDate, endDate, "1");
				} else if (type.equals("0")) { 
					initData(startDate, endDate, "0");
				}
			}

		}
	}
}

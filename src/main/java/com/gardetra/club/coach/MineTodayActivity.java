/*
 * Shows the signed-in coach's bookings for today and lets the coach start or end each one.
 * onCreate starts the loading view and calls initData, whose schedule_today reply fills MyAdapter
 * through onConectOver. A row's begin or end button calls course, which posts a schedule_course
 * request. The reply also arrives at onConectOver, which greys the tapped button and calls
 * initData again, so the whole list is reloaded. clickPos and mapView carry the tapped row from
 * the click to that reply.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class MineTodayActivity extends SuperFragmentActivity implements XListView.IXListViewListener {

	private XListView xlistview;
	private MyAdapter adapter;
	private LoadProgressManager loadProgressManager;
	/**
	 * Position of the row whose begin or end button was tapped last. Read back when the
	 * schedule_course reply arrives, so a later tap replaces it.
	 */
	private int clickPos;
	int statusType = 0;
	/**
	 * Maps a tapped position to the button view that was tapped, so onConectOver can disable that
	 * exact view. An entry is only replaced by a later tap on the same position, never removed.
	 */
	Map<Integer, View> mapView = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_fragment);
		// Registers the activity in MyApplication's activity list.
		MyApplication.addActivity(this);
		loadProgressManager = new LoadProgressManager(MineTodayActivity.this,
				this);
		// The loading view is started before the request, and onConectOver ends it for any reply
		// type.
		loadProgressManager.start();
		initData();
	}

	/**
	 * Posts the coach's user id to the schedule_today endpoint. The reply comes back to
	 * onConectOver with the same type constant.
	 */
	public void initData() {
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_today);
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		// The date range and status filters are sent empty.
		dataMap.put("startdate", "");
		dataMap.put("enddate", "");
		dataMap.put("status", "");
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_today, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.refresh_image:
			onClickRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		loadProgressManager.end();
		// Ends any pull spinner on every reply, whatever its type or outcome.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		if (type == GardetraDefine.schedule_today) {
			if (decode.isLoadOk()) {
				List<CommonDataInfo> list = decode.getList();
				// A null list changes nothing on screen. An empty list shows the empty message
				// instead of passing rows to the adapter.
				if (list != null) {
					if (list.size() == 0) {
						loadProgressManager.showEmpty("今日无安排");
					} else {
						adapter.updateListView(list);
					}
				}
			} else {
				// On failure the server message is shown with a retry option. onClickRefresh then
				// restarts loading and the request.
				loadProgressManager.showRefresh(decode.getMessage());
			}
		} else if (type == GardetraDefine.schedule_course) {
			// Closes the wait dialog that course opened before posting.
			ProgressDialogManager.cancelWaiteDialog();
			if (decode.isLoadOk()) {
				CommonDataInfo infor = decode.getDataInfo();
				if (infor != null) {
					String res = infor.getString("result");
					String info = infor.getString("info");
					// Whatever the result code is, the server's info text is what gets shown. Only a
					// change the server took greys the tapped button, while its view still shows the
					// row tapped, and reloads the list, so each row follows its booking's new status.
					if (res.equals("0")) {
						if (mapView.get(clickPos).getTag().equals(clickPos)) {
							mapView.get(clickPos).setEnabled(false);
						}
						ToastUtils.showShortToast(info);
						initData();
					} else {
						ToastUtils.showShortToast(info);
					}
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
		// Hides the right title image and sets the left title text. Its clicks arrive as
		// R.id.title_left_text in onClick and close the screen.
		new TitleManager(MineTodayActivity.this, "", this).HideImageView(TitleManager.RIGHT_INDEX)
				.changeText(TitleManager.LEFT_INDEX, "开始上课");
	}

	@Override
	public void initView() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setXListViewListener(this);
		xlistview.setDivider(null);
		// Loading more is disabled, because the whole day's list comes from one request.
		xlistview.setPullLoadEnable(false);
		adapter = new MyAdapter();
		xlistview.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	public void onClickRefresh() {
		loadProgressManager.start();
		initData();
	}

	public class MyAdapter extends BaseAdapter {

		/**
		 * The adapter keeps its own list and copies rows into it. A later change to the caller's
		 * list does not alter what is shown until updateListView runs again.
		 */
		private List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();

		/**
		 * Replaces every row at once, and a null argument just empties the list.
		 * notifyDataSetChanged then redraws the visible rows.
		 */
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
			// Items and ids are not used. Rows are reached through list.get(position) in getView
			// and in the click handlers.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view gets a ViewHolder stored as its tag, and a recycled one reuses it. So
			// the findViewById lookups run only once per inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MineTodayActivity.this)
						.inflate(R.layout.today_fragment_list_item, null);
				holder.layout_click = (LinearLayout) convertView
						.findViewById(R.id.layout_click);
				holder.text_data = (TextView) convertView
						.findViewById(R.id.text_data);
				holder.text_time = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.text_course_name = (TextView) convertView
						.findViewById(R.id.text_course_name);
				holder.text_address = (TextView) convertView
						.findViewById(R.id.text_address);
				holder.text_order_number = (TextView) convertView
						.findViewById(R.id.text_order_number);
				holder.text_begin = (TextView) convertView
						.findViewById(R.id.text_begin);
				holder.text_end = (TextView) convertView
						.findViewById(R.id.text_end);
				holder.image_finish = (ImageView) convertView
						.findViewById(R.id.image_finish);
				holder.imageview_edit = (ImageView) convertView
						.findViewById(R.id.imageview_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each text field is read by key from the row's CommonDataInfo, for example "store"
			// fills the address view.
			CommonDataInfo infor = list.get(position);
			holder.text_data.setText("时间:" + infor.getString("date"));
			holder.text_time.setText(infor.getString("time"));
			holder.text_name.setText(infor.getString("description"));
			holder.text_course_name.setText(infor.getString("coursename"));
			holder.text_order_number.setText(infor.getString("voucherid"));
			holder.text_address.setText(infor.getString("store"));
			// "0" is a booking still to give and "-1" one started, which can still be ended. Any
			// other status counts as finished: the finish image is shown and the row's buttons
			// are disabled. Each bind sets them all, since a recycled row keeps what it showed.
			String status = infor.getString("status");
			if (!status.equals("0")) {
				holder.image_finish.setVisibility(status.equals("-1") ? View.GONE : View.VISIBLE);
				holder.text_end.setEnabled(status.equals("-1"));
				holder.text_begin.setEnabled(false);
				holder.imageview_edit.setEnabled(false);
			} else {
				holder.image_finish.setVisibility(View.GONE);
				holder.text_end.setEnabled(true);
				holder.text_begin.setEnabled(true);
				holder.imageview_edit.setEnabled(true);
			}
			// The position goes into the button's tag, so the listener finds its row at click
			// time. For example, a row bound at position 3 gets tag 3, and a tap reads
			// list.get(3).
			holder.text_begin.setTag(position);
			holder.text_begin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag is read rather than the captured position, because a recycled
					// button's tag is reset on each bind.
					clickPos = Integer.parseInt(view.getTag().toString());
					String buyid = list.get(clickPos).getString("id");
					String isgroup = list.get(clickPos).getString("isgroup");
					// Status "1" starts the booking, and the row's "isgroup" value is sent as the
					// type.
					course("1", buyid, isgroup);
					statusType = 1;
					mapView.put(clickPos, view);
				}
			});
			holder.text_end.setTag(position);
			holder.text_end.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickPos = Integer.parseInt(view.getTag().toString());
					String buyid = list.get(clickPos).getString("id");
					String isgroup = list.get(clickPos).getString("isgroup");
					// Status "2" ends the booking.
					course("2", buyid, isgroup);
					statusType = 2;
					mapView.put(clickPos, view);
				}
			});
			holder.imageview_edit.setTag(position);
			holder.imageview_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Integer.parseInt(view.getTag().toString());
					// Opens MineStudentCrouseActivity through CreateIntent with no row data
					// attached.
					startActivity(CreateIntent(MineStudentCrouseActivity.class));
				}
			});
			// The edit image is hidden on every bind, whatever state its status gave it, so a tap
			// can't reach it.
			holder.imageview_edit.setVisibility(View.INVISIBLE);
			return convertView;
		}
	}

	/**
	 * Holds a row's child views, found once when the row is inflated.
	 */
	class ViewHolder {
		LinearLayout layout_click;
		TextView text_data;
		TextView text_time;
		TextView text_name;
		TextView text_course_name;
		TextView text_address;
		TextView text_order_number;
		TextView text_begin;
		TextView text_end;
		ImageView image_finish;
		ImageView imageview_edit;
	}

	/**
	 * Posts a status change for one booking and shows a wait dialog. The reply arrives at
	 * onConectOver as schedule_course. Status is the value the server stores, and type carries the
	 * row's isgroup value.
	 */
	public void course(String Status, String buyid, String type) {
		ProgressDialogManager.showWaiteDialog(MineTodayActivity.this, "正在提交数据");
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_course);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("status", Status);// 0 未上课 1开始上课 2下课
		dataMap.put("buyid", buyid);
		dataMap.put("type", type);
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_course, MineTodayActivity.this);
	}

}

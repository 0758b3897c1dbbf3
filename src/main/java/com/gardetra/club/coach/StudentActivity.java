/*
 * Shows the students tied to one member id, fetched page by page from the server and grouped under
 * registration-date headers in a pull-to-refresh expandable list. onCreate reads the id and name
 * extras and calls initData, which posts the page request. onConectOver parses the reply into
 * rows, sorts them into the parallel group and child lists, hands those to the Adapter and then
 * calls initList to expand every group and set the pull listeners. Pulling down or tapping refresh
 * clears everything and starts again at page 1, while pulling up keeps the existing headers and
 * appends the next page.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @内容摘要:教练App--收藏学员(学员列表)
 * 
 */
public class StudentActivity extends SuperActivity {
	private TitleManager titleManager;
	/**
	 * Number of the last page asked for; 0 before any request.
	 */
	int page = 0;
	/**
	 * id comes from the intent and is sent as the member parameter; name becomes the title text.
	 */
	private String id, name;
	int groupSize;
	private PullToRefreshExpandableListView ex_list;
	private LoadProgressManager loadProgressManager;
	/**
	 * Parallel lists built in onConectOver: child.get(i) holds the rows shown under the date
	 * header group.get(i). They survive a pull-up so later pages can extend existing dates.
	 */
	List<String> group = new ArrayList<String>();
	List<List<CommonDataInfo>> child = new ArrayList<List<CommonDataInfo>>();
	// 格式化lis的list
	List<CommonDataInfo> pageRows = new ArrayList<CommonDataInfo>();
	// 存放所有数据的List
	List<CommonDataInfo> commonList = new ArrayList<CommonDataInfo>();
	// 按日期分组的数据, 日期按其在页中首次出现的顺序
	Map<String, List<CommonDataInfo>> map = new LinkedHashMap<String, List<CommonDataInfo>>();
	// 自定义adapter
	Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_layout);
		MyApplication.addActivity(this);
		// Started here and ended in onConectOver when the reply arrives, whether it succeeded or
		// not.
		loadProgressManager = new LoadProgressManager(this, this);
		loadProgressManager.start();
		id = this.getIntent().getStringExtra("id"); // 此处传递过去的是用户的id
		name = this.getIntent().getStringExtra("name");
		// titleManager is assigned only in initTitle, so that must have run before this line.
		titleManager.setTitleText(name);
		// 调用数据请求
		initData();
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 
	 * 设置Title
	 * 
	 */
	@Override
	public void initTitle() {
		titleManager = new TitleManager(this, "\u6536\u85cf\u5b66\u5458", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
	}

	/**
	 * 
	 * 初始化视图
	 * 
	 */
	@Override
	public void initView() {
		ex_list = (PullToRefreshExpandableListView) findViewById(R.id.ex_list);
		// The adapter starts empty; rows only appear after onConectOver calls updateAdapter.
		adapter = new Adapter();
		ex_list.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 
	 * Adapter
	 * 
	 */
	class Adapter extends BaseExpandableListAdapter {
		/**
		 * These outer lists are separate from the activity's, so clearing those does not empty the
		 * adapter; the per-date row lists inside child are the same objects the activity fills.
		 */
		List<String> group = new ArrayList<String>();
		List<List<CommonDataInfo>> child = new ArrayList<List<CommonDataInfo>>();

		/**
		 * 
		 * 从网络刷新数据调动的方法
		 * 
		 * @param groupList
		 *            所属组
		 * @param childList
		 *            所属子项
		 */
		public void updateAdapter(List<String> groupList, List<List<CommonDataInfo>> childList) {
			// Old contents are dropped first; if either argument is null the adapter is left empty
			// and no change is signalled.
			group.clear();
			child.clear();
			if (childList == null || groupList == null) {
				return;
			}
			group.addAll(groupList);
			child.addAll(childList);
			notifyDataSetChanged();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			// An out-of-range group index is caught and reported as zero children instead of being
			// thrown.
			try {
				size = child.get(groupPosition).size();
			} catch (Exception e) {
			}
			return size;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Routes the framework's call to the three-argument overload below, which ignores
			// isLastChild and parent.
			return getChildView(groupPosition, childPosition, convertView);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return getFatherView(groupPosition, convertView);
		}

		/**
		 * 
		 * 为父项设置值
		 * 
		 * @param groupPosition
		 *            父项
		 * @param convertView
		 *            this view
		 * @return View 自定义view
		 */
		public View getFatherView(int groupPosition, View convertView) {
			ViewFatherHolder holder;
			// A row is inflated only when no recycled view is offered; a recycled view brings its
			// cached TextView in its tag.
			if (convertView == null) {
				holder = new ViewFatherHolder();
				convertView = LayoutInflater.from(StudentActivity.this).inflate(R.layout.student_father_list_item, null);
				holder.text_date = (TextView) convertView.findViewById(R.id.text_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewFatherHolder) convertView.getTag();
			}
			holder.text_date.setText(group.get(groupPosition));
			return convertView;
		}

		/**
		 * 
		 * 为子项设置值
		 * 
		 * @param groupPosition
		 *            父项
		 * @param childPosition
		 *            子项
		 * @param convertView
		 *            this view
		 * @return View 自定义view
		 */
		public View getChildView(int groupPosition, int childPosition, View convertView) {
			ViewChildHolder holder;
			if (convertView == null) {
				holder = new ViewChildHolder();
				convertView = LayoutInflater.from(StudentActivity.this).inflate(R.layout.student_child_list_item, null);
				holder.image_title = (CircularImage) convertView.findViewById(R.id.image_title);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.text_shengyu = (TextView) convertView.findViewById(R.id.text_shengyu);
				holder.text_finish = (TextView) convertView.findViewById(R.id.text_finish);
				holder.text_order_button = (TextView) convertView.findViewById(R.id.text_order_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewChildHolder) convertView.getTag();
			}
			CommonDataInfo infor = child.get(groupPosition).get(childPosition);
			String pic = infor.getString("pic");
			String name = infor.getString("name");
			String sex = infor.getString("sex");
			String expendnum = infor.getString("expendnum");
			String quantity = infor.getString("quantity");
			// The image tag records the row's position as group:child, for example 1:3.
			holder.image_title.setTag(groupPosition + ":" + childPosition);
			// An empty pic shows the default photo; otherwise the loader fetches the URL with the
			// same drawable as placeholder.
			if (TextUtils.isEmpty(pic)) {
				holder.image_title.setImageResource(R.drawable.photo_title);
			} else {
				ImageLoaderManager.getInstance().displayImage(pic, holder.image_title, R.drawable.photo_title, 0);
			}
			holder.text_name.setText(name);
			// sex is trimmed and compared with a fixed literal: a match gets the men icon, every
			// other value the female icon. setBounds is needed because setCompoundDrawables draws
			// with the drawable's own bounds.
			if (sex.trim().equals("\u7537")) {
				Drawable sexIcon = getResources().getDrawable(R.drawable.men);
				sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
				holder.text_name.setCompoundDrawables(null, null, sexIcon, null); // 设置右图标
			} else {
				Drawable sexIcon = getResources().getDrawable(R.drawable.female);
				sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
				holder.text_name.setCompoundDrawables(null, null, sexIcon, null); // 设置右图标
			}
			// Remaining count is quantity minus expendnum: quantity 10 and expendnum 4 show 6.
			// Both must be decimal integer strings for parseInt.
			holder.text_shengyu.setText(String.valueOf(Integer.parseInt(quantity) - Integer.parseInt(expendnum)));
			holder.text_finish.setText(expendnum);
			// A new listener is attached on every bind; it reads the position back from the tag
			// instead of the captured arguments.
			holder.text_order_button.setTag(groupPosition + ":" + childPosition);
			holder.text_order_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tag of 1:3 splits into group 1 and child 3; the row found there supplies
					// the id passed to OrderActivity.
					String tag = v.getTag().toString();
					int groupIndex = Integer.parseInt(tag.split(":")[0]);
					int childIndex = Integer.parseInt(tag.split(":")[1]);
					CommonDataInfo infor = child.get(groupIndex).get(childIndex);
					Intent intent = new Intent(StudentActivity.this, OrderActivity.class);
					intent.putExtra("id", infor.getString("id"));
					StudentActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * 
	 * 父项
	 * 
	 */
	class ViewFatherHolder {
		TextView text_date; // 日期
	}

	/**
	 * 
	 * 子项
	 * 
	 */
	class ViewChildHolder {
		CircularImage image_title; // 图像
		TextView text_name; // 姓名
		TextView text_shengyu; // 剩余次数
		TextView text_finish; // 以完成次数
		TextView text_order_button; // 预约
	}

	/** 数据请求部分 begin!!!!!!!!!! */
	@Override
	public void onClick(View v) {
		// The title's left text closes the screen and the refresh image reloads from page 1; other
		// ids do nothing.
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.refresh_image:
			onClickRefresh();
			break;
		}
	}

	/**
	 * 
	 * 初始化列表
	 * 
	 */
	public void initList() {
		// Runs after every successful load, so listeners are replaced each time and newly added
		// groups get expanded.
		ex_list.getRefreshableView().setCacheColorHint(0);
		ex_list.getRefreshableView().setGroupIndicator(null);
		ex_list.getRefreshableView().setDivider(null);
		int groupCount = adapter.getGroupCount();
		// Each group is collapsed then expanded so every date header shows its students open.
		for (int i = 0; i < groupCount; i++) {
			ex_list.getRefreshableView().collapseGroup(i);
			ex_list.getRefreshableView().expandGroup(i);
		}
		// Returning true consumes header clicks, so groups cannot be collapsed by tapping.
		ex_list.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView listView, View v, int position, long id) {
				return true;
			}
		});
		// 设置刷新的监听
		ex_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pulling down mirrors onClickRefresh without the progress display. Pulling up
				// clears only the per-page collections, leaving group and child so the next page's
				// rows join existing headers or add new ones, and keeps page so initData asks for
				// the following page.
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_START:
					// 下拉
					page = 0;
					// 清空数据
					commonList.clear();
					group.clear();
					child.clear();
					pageRows.clear();
					map.clear();
					initData();
					break;
				case PULL_FROM_END:
					// 上拉
					commonList.clear();
					pageRows.clear();
					map.clear();
					initData();
					break;
				case BOTH:
					break;
				default:
					break;
				}
			}

		});
	}

	private void initData() {
		// Stops any pending pull indicator before a new request; ex_list must already be set by
		// initView.
		ex_list.onRefreshComplete();
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_student);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Sends the logged-in coach id, the page, a page size of 10 and the member id from the
		// intent; the reply comes back through onConectOver.
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		// The page is bumped before sending, so resetting it to 0 makes the next request ask for
		// page 1. A failed request gives its number back in onConectOver.
		page++;
		dataMap.put("page", page + "");
		dataMap.put("numofpage", "10");
		dataMap.put("member", id);
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_student, StudentActivity.this);
	}

	@Override
	public void onConectOver(NetDataDecode decode, int eventCode) {
		// Both the pull indicator and the progress display are stopped whatever the outcome.
		ex_list.onRefreshComplete();
		loadProgressManager.end();
		if (decode.isLoadOk()) {
			CommonDataInfo info = decode.getDataInfo();
			JSONArray jsonArray = info.getJSONArray("list");
			// Each entry of list becomes one CommonDataInfo with every field stored as a string.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					// id is cast, so a non-string id throws and, like a key missing for get, is
					// caught and that entry skipped; the other fields go through String.valueOf,
					// so numbers become their text and JSON null becomes the text null.
					String id = (String) obj.get("id");
					String buyid = String.valueOf(obj.get("buyid"));
					String name = String.valueOf(obj.get("name"));
					String sex = String.valueOf(obj.get("sex"));
					String pic = String.valueOf(obj.get("pic"));
					String regdate = String.valueOf(obj.get("regdate"));
					String quantity = String.valueOf(obj.get("quantity"));
					String expendnum = String.valueOf(obj.get("expendnum"));
					CommonDataInfo dataInfo = new CommonDataInfo();
					dataInfo.put("id", id);
					dataInfo.put("buyid", buyid);
					dataInfo.put("name", name);
					dataInfo.put("sex", sex);
					dataInfo.put("pic", pic);
					dataInfo.put("regdate", regdate);
					dataInfo.put("quantity", quantity);
					dataInfo.put("expendnum", expendnum);
					commonList.add(dataInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Every row is appended to the one shared pageRows, and each regdate key maps to that
			// same list, so every map value holds all rows.
			for (int i = 0; i < commonList.size(); i++) {
				CommonDataInfo infor = commonList.get(i);
				String regdate = infor.getString("regdate");
				pageRows.add(commonList.get(i));
				map.put(regdate, pageRows);
			}

			// 按日期把数据分到group和child中
			Iterator<Map.Entry<String, List<CommonDataInfo>>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<CommonDataInfo>> en = it.next();
				String key = en.getKey();
				List<CommonDataInfo> value = en.getValue();
				// A date already shown from an earlier page takes this page's rows under its one
				// header.
				if (!group.contains(key)) {
					group.add(key);
					child.add(new ArrayList<CommonDataInfo>());
				}
				// Only rows whose regdate equals this key are copied out of the shared list, so
				// each date's child list receives just its own rows. Example: rows dated A, B, A
				// give keys A then B; A collects rows 1 and 3, B collects row 2.
				List<CommonDataInfo> clist = child.get(group.indexOf(key));
				for (int i = 0; i < value.size(); i++) {
					String regdate = value.get(i).getString("regdate");
					if (key.equals(regdate)) {
						clist.add(value.get(i));
					}
				}
			}

			// Fewer than 10 rows, the page size sent in initData, is treated as the end of data, and
			// pulling up is turned off. A full page enables pulling from both ends.
			if (commonList.size() < 10) {
				ex_list.onRefreshComplete();
				ex_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				ex_list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// The adapter takes copies of group and child, then initList expands the groups and
			// sets the listeners.
			adapter.updateAdapter(group, child);
			initList();
		} else {
			// On failure, the lists are left as they were, the failed page is asked for again by
			// the next load, and the server message is shown with a retry option.
			page--;
			loadProgressManager.showRefresh(decode.getMessage());
		}
	}

	public void onClickRefresh() {
		// Unlike a pull-down, this shows the progress display until the reply arrives.
		loadProgressManager.start();
		// This resets to page 1 and clears the collected lists, so the reply replaces the rows.
		page = 0;
		commonList.clear();
		group.clear();
		child.clear();
		pageRows.clear();
		map.clear();
		initData();
	}
	/** 数据请求部分 end!!!!!!!!!! */
}

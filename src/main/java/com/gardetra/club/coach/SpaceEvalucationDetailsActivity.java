/*
 * Lists the logged-in coach's space diary entries with their text and picture thumbnails. onCreate
 * records the screen width and calls getData, which posts a request for the first page of 30
 * entries. The reply arrives in onConectOver, which turns each entry of the list array into a
 * CommonDataInfo and appends it to listCommonDataInfo. It then hands that list to the MyAdapter
 * created in initView and resizes the ListView. getView fills each row with the entry's content
 * and adds square ImageViews built from its pics array.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.FreeSetViewHeight;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间动态列表
 */
public class SpaceEvalucationDetailsActivity extends SuperActivity {
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Display width in pixels, read in onCreate; each thumbnail is a square a quarter of this
	 * width.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_evalucation_details_layout);
		MyApplication.addActivity(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:// 返回
			finish();
			break;
		}
	}

	/**
	 * Requests the first page of up to 30 diary entries for the logged-in coach; the response is
	 * handled in onConectOver, tagged with space_diary_list.
	 */
	public void getData() {
		String url = GardetraDefine.getUrl(GardetraDefine.space_diary_list);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("page", "1");
		dataMap.put("numofpage", "30");

		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_diary_list, this);
		System.out.println("datamap:" + dataMap.toString());
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void initTitle() {
		TitleManager titleManager = new TitleManager(
				SpaceEvalucationDetailsActivity.this, "空间", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	public class MyAdapter extends BaseAdapter {
		private List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();

		/**
		 * Replaces the contents with a copy of newList, or empties them when newList is null, then
		 * redraws. Later changes to the caller's list are not shown until the next call.
		 */
		public void updateListView(List<CommonDataInfo> newList) {
			list.clear();
			if (newList != null) {
				list.addAll(newList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return list.size();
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
			ViewHolder holder;
			// A new row inflates space_list_item and caches its views in a ViewHolder stored as
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						SpaceEvalucationDetailsActivity.this).inflate(
						R.layout.space_list_item, null);
				holder.text_context = (TextView) convertView
						.findViewById(R.id.text_contexts);
				holder.look_evalucation_button = (TextView) convertView
						.findViewById(R.id.look_evalucation_button);
				holder.layout_group = (ViewGroup) convertView.findViewById(R.id.layout_group);
				holder.layout_group_two = (ViewGroup) convertView.findViewById(R.id.layout_group_two);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommonDataInfo infor = list.get(position);
			holder.text_context.setText(infor.getString("content"));
			JSONArray pics = infor.getJSONArray("pics");
			System.out.println("position::" + pics.length());
			// A recycled row still holds the previous entry's thumbnails, so both groups are
			// emptied before this entry's images are added.
			holder.layout_group.removeAllViews();
			holder.layout_group_two.removeAllViews();
			for (int i = 0; i < pics.length(); i++) {
				ImageView imageView = new ImageView(
						SpaceEvalucationDetailsActivity.this);
				// Example: on a 1080 px wide screen each image is 270 by 270 px, with 10 px
				// padding on the left and right.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						screenWidth / 4, screenWidth / 4));
				imageView.setPadding(10, 0, 10, 0);
				try {
					String picurl = pics.getJSONObject(i).getString("picurl");
					// An empty picurl shows the photo_title drawable; otherwise the image loads
					// with that same drawable as its placeholder.
					if (TextUtils.isEmpty(picurl)) {
						// 默认照片
						imageView.setImageResource(R.drawable.photo_title);
					} else {
						ImageLoaderManager
								.getInstance()
								.displayImage(picurl, imageView,
										R.drawable.photo_title, 0);
					}
					// All images of one entry go into the same group. More than four pictures puts
					// every one in layout_group_two, so 5 pictures all land in the second group
					// and 3 all land in the first.
					if (pics.length() > 4) {
						holder.layout_group_two.addView(imageView);
					} else {
						holder.layout_group.addView(imageView);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONArray pariselist = infor.getJSONArray("pariselist");
			return convertView;
		}

	}

	class ViewHolder {
		TextView text_context;
		ViewGroup layout_group, layout_group_two;
		GridView noScrollgridview;
		TextView look_evalucation_button;
	}

	/**
	 * Entries accumulate here across responses because nothing clears this list; each response
	 * hands the whole list to the adapter.
	 */
	List<CommonDataInfo> listCommonDataInfo = new ArrayList<>();

	@Override
	public void onConectOver(NetDataDecode decode, int what) {
		if (decode.isLoadOk()) {
			// A response without a list array returns early and leaves the current rows unchanged.
			JSONArray listArray = decode.getDataInfo().getJSONArray("list");
			if (listArray != null) {
				for (int i = 0; i < listArray.length(); i++) {
					try {
						JSONObject jsonObject = listArray.getJSONObject(i);
						// Each entry must carry all six keys. A missing key throws JSONException,
						// and only that entry is skipped.
						String regdate = (String) jsonObject.get("regdate");
						String praisenum = (String) jsonObject.get("praisenum");
						String id = (String) jsonObject.get("id");
						String content = (String) jsonObject.get("content");// 每条信息内容
						JSONArray pics = jsonObject.getJSONArray("pics");
						JSONArray pariselist = jsonObject.getJSONArray("pariselist");
						CommonDataInfo dataInfo = new CommonDataInfo();
						dataInfo.put("regdate", regdate);
						dataInfo.put("praisenum", praisenum);
						dataInfo.put("id", id);
						dataInfo.put("content", content);
						dataInfo.put("pics", pics);
						dataInfo.put("pariselist", pariselist);
						listCommonDataInfo.add(dataInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				return;
			}
			adapter.updateListView(listCommonDataInfo);
			FreeSetViewHeight.setListViewHeightBasedOnChildren(listview);
		}
	}
}

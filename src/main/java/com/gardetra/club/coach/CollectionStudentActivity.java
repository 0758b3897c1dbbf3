/*
 * Lists the coach's collected members, ten per page, in a pull-to-refresh expandable list with one
 * header per registration date. initData posts a page request, and onConectOver parses the reply
 * and sorts the rows into the parallel group and child lists by regdate. It then copies those
 * lists into Adapter and calls initList to expand every group. A refresh button, a pull from the
 * start or a successful removal resets to page 1, while a pull from the end appends the next page.
 * Each row opens the member's details or an order screen, or removes the member from the
 * collection.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.MySlideDeleteView;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionStudentActivity extends SuperActivity{
	private PullToRefreshExpandableListView ex_list;
	private LoadProgressManager loadProgressManager;
    Adapter adapter;
    /**
     * Number of the last page requested. initData raises it before sending, and a failed reply
     * lowers it again.
     */
    int page=0;
    int groupSize;
    /**
     * Parallel to child: group.get(i) is a date header and child.get(i) holds that date's rows,
     * across all pages loaded so far.
     */
    List<String> group=new ArrayList<String>();
    List<List<CommonDataInfo>> child=new ArrayList<List<CommonDataInfo>>();
    /**
     * This page's rows only. It is cleared before every request, so the map values never carry
     * rows from earlier pages.
     */
    List<CommonDataInfo> pageRows=new ArrayList<CommonDataInfo>();
    /**
     * Rows parsed from the current reply. It is cleared before each new request by every path that
     * calls initData after startup.
     */
    List<CommonDataInfo> commonList=new ArrayList<CommonDataInfo>();
    Map<String, List<CommonDataInfo>> map = new LinkedHashMap<String, List<CommonDataInfo>>();  
    /**
     * Set while a list request is in flight, so a second pull cannot send an overlapping request
     * or raise page twice.
     */
    boolean isLoading=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_layout);
		MyApplication.addActivity(this);
		loadProgressManager = new LoadProgressManager(this,this);
		loadProgressManager.start();
		initData();
	}
	/**
	 * Runs after each non-empty page: it restyles the list, opens every group and sets both
	 * listeners again, replacing the earlier ones.
	 */
	public void initList()
	{
		ex_list.getRefreshableView().setCacheColorHint(0);
		ex_list.getRefreshableView().setGroupIndicator(null);
		ex_list.getRefreshableView().setDivider(null);
	    int groupCount = adapter.getGroupCount();
        // Collapsing then expanding each index leaves every group open, including groups that the
        // latest page added.
        for ( int i=0; i<groupCount; i++ )
        {
        	ex_list.getRefreshableView().collapseGroup(i);
        	ex_list.getRefreshableView().expandGroup(i);
        }
        // Returning true consumes the header tap, so the user cannot collapse a date group.
        ex_list.getRefreshableView().setOnGroupClickListener(new OnGroupClickListener()
        {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {			
				return true;
			}
        });
        ex_list.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				switch (refreshView.getCurrentMode()) {
				// Pull from the start rebuilds everything from page 1. Pull from the end keeps
				// group and child so the next page is added to them (a date already shown takes
				// its new rows).
				case PULL_FROM_START:
					page=0;
					commonList.clear();
					group.clear();
					child.clear();
					pageRows.clear();
			        map.clear();
		        	initData();
		        	break;
		        case PULL_FROM_END:
		        	commonList.clear();
			        pageRows.clear();
			        map.clear();
		        	initData();
		        	break;
				}
			}
		});
	}
	/**
	 * Sends the removal request and shows a wait dialog. onConectOver dismisses the dialog when
	 * the reply arrives under the cancle_collect_student code.
	 */
	public void cancleCollectStudent(String id)
	{
		ProgressDialogManager.showWaiteDialog(this,"正在删除...");
		String url=GardetraDefine.getUrl(GardetraDefine.cancle_collect_student);
		HashMap<String,Object> dataMap=new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("member", id);
		NetDataDecode.loadDataPost(url,dataMap,GardetraDefine.cancle_collect_student,this);
	}
	@Override
	public void onClick(View v) {
		// The title's left text closes the screen, and the refresh image reloads from page 1.
		switch (v.getId()) {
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
	/**
	 * Requests the next page for the signed-in coach, ten rows at a time. The reply arrives in
	 * onConectOver under the mine_collection_student code.
	 */
	private void initData() {
		// 连接服务器
		if(isLoading)
		{
			// A request is already running, so only the pull animation is stopped and a toast is
			// shown. page stays unchanged.
			ex_list.onRefreshComplete();
			ToastUtils.showShortToast("正在加载...");
		}else
		{
			isLoading=true;
			String url=GardetraDefine.getUrl(GardetraDefine.mine_collection_student);
			Map<String,Object> dataMap=new HashMap<String, Object>();
			dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
			// page is raised before the request is sent, and onConectOver lowers it again when the
			// request fails. After a reset to 0, the first request asks for page 1.
			page++;
			dataMap.put("page", page+"");
			dataMap.put("numofpage", "10");
			NetDataDecode.loadDataPost(url,dataMap,GardetraDefine.mine_collection_student,this);
		}
	}
	@Override
	public void onConectOver(NetDataDecode decode,int code) 
	{
		// Cleared before the code is checked, so every reply ends the loading state and the pull
		// animation, whether it succeeded or failed.
		isLoading=false;
		ex_list.onRefreshComplete();
		loadProgressManager.end();
		if (code == GardetraDefine.mine_collection_student) 
		{
			if (decode.isLoadOk()) 
			{
				CommonDataInfo info=decode.getDataInfo();
				JSONArray jsonArray = info.getJSONArray("list");
				// A missing or empty list shows the empty state on the first page. A later page
				// that comes back empty ends the list and keeps the rows shown.
				if (jsonArray != null&&jsonArray.length()>0) 
				{
					// Each row is copied into a CommonDataInfo holding seven string fields.
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						// The try covers one row only, so a row that fails, for example when its
						// id is not a String and the cast throws, is skipped while the others are
						// kept.
						try {
							JSONObject obj=jsonArray.getJSONObject(i);
						    String id=(String)obj.get("id");
						    String name=String.valueOf(obj.get("name"));
						    String sex=String.valueOf(obj.get("sex"));
						    String pic=String.valueOf(obj.get("pic"));
						    String regdate=String.valueOf(obj.get("regdate"));
						    String quantity=String.valueOf(obj.get("quantity"));
						    String expendnum=String.valueOf(obj.get("expendnum"));
						    CommonDataInfo dataInfo=new CommonDataInfo();
						    dataInfo.put("id", id);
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
					// pageRows receives this page's parsed rows, which every regdate key in the
					// map then points to.
					for(int i=0;i<commonList.size();i++)
					{
						pageRows.add(commonList.get(i));
					}
					// Every regdate key maps to the same pageRows. The loop below filters it by key,
					// so each date gets its own child list. The LinkedHashMap keeps the dates in
					// the order they first appear in the page.
					for(int i=0;i<commonList.size();i++)
					{
						CommonDataInfo infor=commonList.get(i);
						String regdate=infor.getString("regdate");
						map.put(regdate, pageRows);
					}
					// The map holds only this page's dates. On a pull from the end, group and
					// child still hold earlier pages, so this page's groups are appended after
					// them, and a date already shown takes this page's rows under its one header.
					Iterator<Map.Entry<String,List<CommonDataInfo>>> it = map.entrySet().iterator(); 
					while(it.hasNext())
				{ 
					Map.Entry<String,List<CommonDataInfo>> en = it.next(); 
			    String key = en.getKey(); 
			           System.out.println("key:"+key);  
			    List<CommonDataInfo> value = en.getValue();
			    // A date seen for the first time gets a new header and an empty child list at the
			    // same index, which keeps group and child aligned.
			    if(!group.contains(key))
			    {
			    	group.add(key);
			    	child.add(new ArrayList<CommonDataInfo>());
			    }
			    // Example: page rows dated A, A, B give A two rows and B one. If A was already
			    // shown from the last page, its two rows join A's existing list.
			    List<CommonDataInfo> clist=child.get(group.indexOf(key));
			    for(int i=0;i<value.size();i++)
			    {
			    	if(key.equals(value.get(i).getString("regdate")))
			    	{
			    		clist.add(value.get(i));
			    	}
			    }
					}
					// A short page counts as the last page, based on the raw array length, which
					// includes skipped rows. Fewer than 10 leaves only a pull from the start, and
					// a full page of 10 sets the list to pull from the end for the next page.
					if(jsonArray.length()<10)
					{
						ex_list.setPullToRefreshEnabled(false);
						ex_list.setMode(Mode.PULL_FROM_START);	
					}else
					{
						ex_list.setMode(Mode.PULL_FROM_END);	
					}
					// The adapter takes copies of the outer lists, and the inner child lists are
					// shared with the activity.
					adapter.updateAdapter(group, child);
					initList();
				} else if(page==1)
				{
					// Nothing came back for the first page, so the empty state is shown.
					loadProgressManager.showEmpty("亲,暂无数据哦");
				} else
				{
					// A later page came back empty, so the end of the list has been reached and
					// loading more stops.
					ex_list.setPullToRefreshEnabled(false);
					ex_list.setMode(Mode.PULL_FROM_START);
				}
			} else 
			{
				// Undoes the increment from initData, so the next attempt asks for the same page
				// again.
				page--;
				loadProgressManager.showRefresh(decode.getMessage());
			}
		}else if(code==GardetraDefine.cancle_collect_student)
		{
			// Replies to a removal close the wait dialog first, whatever their outcome.
			ProgressDialogManager.cancelWaiteDialog();
			if(decode.isLoadOk())
			{
				CommonDataInfo data_info=decode.getDataInfo();
				String result=data_info.getString("result");
				String info=data_info.getString("info");
				// A result of "0" means the removal succeeded. Any other value shows the server's
				// info text.
				if(result.equals("0"))
				{
				     ToastUtils.showShortToast("您已删除该学员");
				     // The list is rebuilt from page 1 so that the removed member's row
				     // disappears. Unlike onClickRefresh, this does not restart the loading
				     // screen.
				     page=0;
				     commonList.clear();
				     group.clear();
				     child.clear();
				     pageRows.clear();
			         map.clear();
		    	     initData();
				}else
				{
				ToastUtils.showShortToast(info);
				}
			}else
			{
			ToastUtils.showShortToast(decode.getMessage());
			}
		}
	}
	/**
	 * Shows the loading state again and asks for page 1. The lists are cleared so the reply
	 * replaces the rows instead of adding to them.
	 */
	public void onClickRefresh() {
		loadProgressManager.start();
		page=0;
		commonList.clear();
		group.clear();
		child.clear();
		pageRows.clear();
		map.clear();
		initData();
	}
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	@Override
	public void initTitle()
	{
		TitleManager titleManager = new TitleManager(this,"",this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		// The boolean extra "titleflag", false when absent, chooses which of two left-title texts
		// is shown.
		boolean titleflag=getIntent().getBooleanExtra("titleflag", false);
		if(titleflag)
		{
			 titleManager.changeText(TitleManager.LEFT_INDEX, "学员");
		}else
		{
		titleManager.changeText(TitleManager.LEFT_INDEX, "收藏会员");
		}
	}
	@Override
	public void initView()
	{
		// Binds the list and attaches an empty Adapter. Rows appear only after updateAdapter is
		// called.
		ex_list = (PullToRefreshExpandableListView)this.findViewById(R.id.ex_list);
		adapter=new Adapter();
		ex_list.getRefreshableView().setAdapter(adapter);
	}
	/**
	 * Keeps its own group and child lists so the activity can clear its lists during a reload
	 * without emptying what is on screen.
	 */
	class Adapter extends BaseExpandableListAdapter
	{
		List<String> group=new ArrayList<String>();
		List<List<CommonDataInfo>> child=new ArrayList<List<CommonDataInfo>>();
		/**
		 * The data is replaced, not merged. If either argument is null, the adapter ends up empty
		 * and notifyDataSetChanged is not called.
		 */
		public void updateAdapter(List<String> group, List<List<CommonDataInfo>> child)
		{
			this.group.clear();
			this.child.clear();
			if(child!=null&&group!=null)
			{
			this.group.addAll(group);
			this.child.addAll(child);
			notifyDataSetChanged();
			}
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) 
		{
			return this.child.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			// Ids are plain positions, which is why hasStableIds returns false.
			return childPosition;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 instead of throwing when groupPosition has no child list.
			int i=0;
			try
			{
				i=this.child.get(groupPosition).size();
			}catch(Exception e)
			{
			}
			return i;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) 
		{
			return   getChildView(groupPosition, childPosition,convertView);
		}
		@Override
		public Object getGroup(int groupPosition) 
		{
			
			return this.group.get(groupPosition);
		}
		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}
		@Override
		public int getGroupCount() 
		{
			return this.group.size();
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			 return getFatherView(groupPosition,convertView);
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition){  
		        return true; 
		    }  
		/**
		 * Uses the holder pattern: a recycled convertView reuses its tagged holder, and only the
		 * date text is rebound.
		 */
		public View getFatherView(int groupPosition, View convertView)
		{
			ViewFatherHolder holder;
			if (convertView == null) 
			{
				holder = new ViewFatherHolder();
				convertView = LayoutInflater.from(CollectionStudentActivity.this).inflate(R.layout.student_father_list_item, null);
				holder.text_date=(TextView) convertView.findViewById(R.id.text_date);
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewFatherHolder) convertView.getTag();
			}
			holder.text_date.setText(group.get(groupPosition));		
			return convertView;
		}
		/**
		 * Rebinds every field on each call, because a recycled row may still show another member's
		 * picture, icon, counts or tags.
		 */
		public View getChildView(final int groupPosition, final int childPosition,
				View convertView)
		{
			ViewChildHolder holder;
			if (convertView == null) 
			{
				holder = new ViewChildHolder();
				convertView = LayoutInflater.from(CollectionStudentActivity.this).inflate(R.layout.collection_student_child_list_item, null);
				holder.layout=(MySlideDeleteView)convertView.findViewById(R.id.layout);
				holder.image_title=holder.layout.image_title;
				holder.text_name=holder.layout.text_name;
				holder.text_shengyu=holder.layout.text_shengyu;
				holder.text_finish=holder.layout.text_finish;
				holder.text_order_button=holder.layout.text_order_button;
				holder.mMenuView=holder.layout.mMenuView;
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewChildHolder) convertView.getTag();
			}
			// Reads from the adapter's copy of the lists, which is the data currently on screen.
			final CommonDataInfo infor=child.get(groupPosition).get(childPosition);
			String pic=infor.getString("pic");
			String name=infor.getString("name");
			String sex=infor.getString("sex");
			String expendnum=infor.getString("expendnum");
			String quantity=infor.getString("quantity");
			// An empty pic shows the default photo and no network load is started.
			if(TextUtils.isEmpty(pic))
			{
				holder.image_title.setImageResource(R.drawable.photo_title);
			}else
			{
			ImageLoaderManager.getInstance().displayImage(pic,holder.image_title,null,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view).setImageBitmap(ThumbnailUtils.extractThumbnail(loadedImage, 100, 100));
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, null);
			}
			// The "group:child" tag is rewritten on each bind so that click handlers on recycled
			// views look up the row shown now, not the one first bound to the view.
			holder.image_title.setTag(groupPosition+":"+childPosition);
			clickHeader( holder.image_title );
			holder.text_name.setText(name);
			// A trimmed value equal to "男" gets the men icon, and any other value, including
			// empty, gets the female icon.
			if(sex.trim().equals("男"))
			{
			    Drawable sexIcon=getResources().getDrawable(R.drawable.men);
			    // setCompoundDrawables draws only drawables that have bounds, so the bounds are
			    // set to the drawable's minimum size.
			    sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
			    holder.text_name.setCompoundDrawables(null, null, sexIcon, null);
			}else
			{
				Drawable sexIcon=getResources().getDrawable(R.drawable.female);
				sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
				holder.text_name.setCompoundDrawables(null, null, sexIcon, null);
			}
			// Remaining count = quantity − expendnum, for example 10 − 3 shows "7". Both must
			// parse as integers for the row to bind.
			holder.text_shengyu.setText((Integer.parseInt(quantity)-Integer.parseInt(expendnum))+"");
			holder.text_finish.setText(expendnum.toString());
			holder.text_order_button.setTag(groupPosition+":"+childPosition);
			// Opens OrderActivity with the member's id, name and picture, looked up in the
			// adapter's lists through the tag.
			holder.text_order_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					String gc=v.getTag().toString();
					int g=Integer.parseInt(gc.split(":")[0]);
					int c=Integer.parseInt(gc.split(":")[1]);
					CommonDataInfo infor=child.get(g).get(c);
					Intent intent=new Intent(CollectionStudentActivity.this,OrderActivity.class);
					intent.putExtra("id", infor.getString("id"));
					intent.putExtra("name", infor.getString("name"));
					intent.putExtra("studentPic", infor.getString("pic"));
					startActivity(intent);
				}
			});
		 // Any exception while attaching the remove handler is swallowed, so the row is still
		 // returned.
		 try {
			    holder.mMenuView.setTag(groupPosition+":"+childPosition);
				// The slide-out menu removes this member from the collection by id.
				holder.mMenuView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String gc=v.getTag().toString();
						int g=Integer.parseInt(gc.split(":")[0]);
						int c=Integer.parseInt(gc.split(":")[1]);
						String id=child.get(g).get(c).getString("id");
						cancleCollectStudent(id);
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}
	}
	/**
	 * Holds the date text view of a header row, stored as the view's tag for reuse.
	 */
	class ViewFatherHolder 
	{
		TextView text_date;
	}
	/**
	 * Holds the views of a member row, taken from the fields of the MySlideDeleteView inside it.
	 */
	class ViewChildHolder
	{
		MySlideDeleteView layout;
		CircularImage image_title;
		TextView text_name;
		TextView text_shengyu;
		TextView text_finish;
		TextView text_order_button;
		View mMenuView;
	}
	/**
	 * Opens StudentInforActivity for the tapped picture. Its position comes from the "group:child"
	 * tag set in getChildView.
	 */
	public void clickHeader( CircularImage image_title )
	{
		image_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				String gc=v.getTag().toString();
				int g=Integer.parseInt(gc.split(":")[0]);
				int c=Integer.parseInt(gc.split(":")[1]);
				System.out.println(g+"...."+c);
				// Unlike the adapter's handlers, this reads the activity's child list, which a
				// reload clears before the adapter gets new data.
				CommonDataInfo infor=child.get(g).get(c);
				Intent intent=new Intent(CollectionStudentActivity.this,StudentInforActivity.class);
				intent.putExtra("id", infor.getString("id"));
				startActivity(intent);
			}
		});
	}
}

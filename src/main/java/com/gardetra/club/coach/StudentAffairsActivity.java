/*
 * Shows one member's feed of posts to the signed-in coach as a paged, pull-to-refresh list.
 * getData posts the coach id, the member id from the launching intent, a 1-based page number and a
 * page size. onConectOver parses the reply's list into CommonDataInfo rows appended to commonList,
 * and MyAdapter copies that list to draw each row. The isLoading flag links the two: getData sets
 * it and sends, onConectOver clears it, and while it is set a new call only stops the list's
 * spinners. Rows open StudentAffairsEvakucationActivity or BigImageActivity, passing the row's
 * data as intent extras.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.MyImageViewRect;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 *个人动态
 *
 */
public class StudentAffairsActivity extends SuperActivity implements XListView.IXListViewListener{

	private XListView xlistview;
	private MyAdapter adapter;
	private LoadProgressManager loadProgressManager;
	String id;
	/**
	 * Number of the last page requested; 0 means none yet, and getData increments it before
	 * sending, so the first request asks for page 1.
	 */
	int page=0;
	/**
	 * Sent as numofpage; onConectOver separately compares the reply length with a literal 10 to
	 * decide whether load-more stays on.
	 */
	int number_of_page=10;
	/**
	 * Set by getData when a request goes out and cleared in onConectOver for the student_affair
	 * reply, so getData sends at most one list request at a time.
	 */
	boolean isLoading=false;
	/**
	 * Every row received since the last reset, across pages; the adapter draws from its own copy,
	 * not from this list.
	 */
	List<CommonDataInfo> commonList = new ArrayList<CommonDataInfo>();
	/**
	 * Screen width from preferences, used to size the first picture of each row.
	 */
	private float sWidth;
	/**
	 * Maps a list position to the MyImageViewRect last bound there, so the asynchronous image
	 * callback, which only knows the position from the view tag, can find the view to fill.
	 */
	Map<Integer,MyImageViewRect> mapMyImageViewRect=new HashMap<Integer, MyImageViewRect>();
	Map<Integer, Boolean> mapImageView=new HashMap<Integer, Boolean>();
	Map<Integer, Boolean> mapImageViewTwo = new HashMap<Integer, Boolean>();
	Map<Integer, Boolean> mapNumber=new HashMap<Integer, Boolean>();
	/**
	 * Maps a position to the good-count TextView last bound there; the row click reads qpnum back
	 * from it instead of from the row data.
	 */
	Map<Integer,TextView> mapTextView=new HashMap<Integer, TextView>();
	boolean clickGoodFlag = false;
	boolean myGoodFlag = false;
	int myP = -1;
	int p = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_affairs);
		sWidth = GardetraPreferenceManager.getScreenWidth(this);
		// The progress overlay is started before the first request and ended in onConectOver.
		loadProgressManager = new LoadProgressManager(this,this);
		loadProgressManager.start();
		getData();		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			this.finish();
			break;
		// Manual reload: shows the progress overlay, drops all rows and resets the page so getData
		// asks for page 1 again.
		case R.id.refresh_image:
			loadProgressManager.start();
			commonList.clear();
			page=0;
			getData();
		default:
			break;
		}
	}
	
	public void getData() {
		// A request is already out, so no new one is sent; the spinners are stopped so a pull
		// gesture does not wait for a second reply.
		if (isLoading) {
			xlistview.stopLoadMore();
			xlistview.stopRefresh();
			ToastUtils.showShortToast("正在加载...");
		} else {
			isLoading = true;
			page++;
			String url = GardetraDefine.getUrl(GardetraDefine.student_affair);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			// coach is the signed-in user; member is the id extra read in initView.
			dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
			dataMap.put("member", id);
			dataMap.put("page", page + "");
			dataMap.put("numofpage", number_of_page + "");
			NetDataDecode.loadDataPost(url, dataMap,GardetraDefine.student_affair,this);
			System.out.println("dataMap:"+dataMap.toString());
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void initTitle() {
		TitleManager manager = new TitleManager(this, "", this);
		manager.changeText(TitleManager.LEFT_INDEX, "个人动态");
	}

	@Override
	public void initView() {
		id = getIntent().getStringExtra("id");
		xlistview=(XListView) findViewById(R.id.listview);
		xlistview.setXListViewListener(this);
		xlistview.setDivider(null); //去除ListView的默认分割线
		// Load-more stays off until a reply holds a full page.
		xlistview.setPullLoadEnable(false);
		adapter=new MyAdapter();
		xlistview.setAdapter(adapter);
	}
	
	@Override
	public void onRefresh() {
		// While a request is pending, getData sends nothing, so the list and page are kept for
		// its reply.
		if(!isLoading){
			commonList.clear();
			page=0;
		}
		getData();
	}

	@Override
	public void onLoadMore() {
		// getData increments page, so this requests the page after the last one sent.
		getData();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onConectOver(NetDataDecode decode, int type) {
		switch (type) {
		case GardetraDefine.student_affair:{
			// Cleared for every student_affair reply, success or failure, so the next pull or
			// refresh can send.
			isLoading=false;
			loadProgressManager.end();
			xlistview.stopLoadMore();
			xlistview.stopRefresh();
			if(decode.isLoadOk()){
				CommonDataInfo dataInfo=decode.getDataInfo();
				int pages=dataInfo.getInt("pages");
				// A pages value of 0 is treated as no posts: the empty message is shown and no
				// rows are parsed.
				if(pages==0){
					loadProgressManager.showEmpty("无动态信息");
				}else{
					JSONArray jsonArray=dataInfo.getJSONArray("list");
					// A page with fewer than 10 entries is taken as the last one; for example 7
					// entries turn load-more off, while 10 keep it on.
					if(jsonArray.length()<10){
						xlistview.setPullLoadEnable(false);
					}else{
						xlistview.setPullLoadEnable(true);
					}
					//解析list数据处理方式
					for(int i=0;i<jsonArray.length();i++){
						try {
							JSONObject jObj=jsonArray.getJSONObject(i);
							// Each field is read with get and cast to String, so a missing key or
							// a non-string value throws, and the catch skips that entry while the
							// others are still added.
							String regdate=(String) jObj.get("regdate");
							String isquick=(String) jObj.get("isquick");
							String content=(String) jObj.get("content");
							String memberpic=(String) jObj.get("memberpic");
							String membername=(String) jObj.get("membername");
							String memberid=(String) jObj.get("memberid");
							String age=(String) jObj.get("age");
							String qpnum=(String) jObj.get("qpnum");
							String sex=(String) jObj.get("sex");
							// This local id is the post's id, shadowing the member id field.
							String id=(String) jObj.get("id");
							String praisenum=(String) jObj.get("praisenum");
							JSONArray picArray=jObj.getJSONArray("pics");
							JSONArray pariselist=jObj.getJSONArray("pariselist");
							CommonDataInfo commonDataInfo=new CommonDataInfo();
							commonDataInfo.put("regdate", regdate);
							commonDataInfo.put("isquick", isquick);
							commonDataInfo.put("content", content);
							commonDataInfo.put("memberpic", memberpic);
							commonDataInfo.put("membername", membername);
							commonDataInfo.put("age", age);
							commonDataInfo.put("qpnum", qpnum);
							commonDataInfo.put("praisenum", praisenum);
							commonDataInfo.put("memberid", memberid);
							commonDataInfo.put("sex", sex);
							commonDataInfo.put("id", id);
							// pics and pariselist are kept as raw JSONArray values and parsed
							// later in getView and its click handlers.
							commonDataInfo.put("pics", picArray);
							commonDataInfo.put("pariselist", pariselist);
							commonList.add(commonDataInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Runs even when pages is 0, so the adapter shows whatever commonList already
				// holds.
				adapter.updataAdapter(commonList);
			}else{
				// On failure the overlay shows the reply's message with a reload option, rows
				// already drawn stay, and load-more is turned off.
				loadProgressManager.showRefresh(decode.getMessage());
				xlistview.setPullLoadEnable(false);
			}
			break;
		}
		
		default:
			break;
		}		
	}
	
	
	/**
	 * Posts the coach id and a dynamicinfo value to the click_student_affairs endpoint;
	 * onConectOver has no case for that type, so its reply reaches the default branch and nothing
	 * is done with it.
	 */
	public void affairs(String dynamicinfo){
		String url = GardetraDefine.getUrl(GardetraDefine.click_student_affairs);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("dynamicinfo", dynamicinfo);
		NetDataDecode.loadDataPost(url, dataMap,GardetraDefine.click_student_affairs,StudentAffairsActivity.this);
	
	}
	
	/**
	 * Draws rows from its own copy of the feed; positions serve as item ids and as view tags that
	 * the click and image callbacks parse back into list indexes.
	 */
	public class MyAdapter extends BaseAdapter{
		
		List<CommonDataInfo> list=new ArrayList<CommonDataInfo>();
		
		/**
		 * The adapter keeps its own list; each call replaces every row with the contents of newList.
		 */
		public void updataAdapter(List<CommonDataInfo> newList){
			// Every position of the new list is marked false in mapImageView before the rows are
			// replaced.
			for (int i = 0; i < newList.size(); i++) {
				mapImageView.put(i, false);
			}
			list.clear();
			if(newList!=null){
				myGoodFlag=true;
				list.addAll(newList);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row data; the callbacks read rows from list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are reused through a ViewHolder stored as the tag, so every field below is set
			// again on each bind, or a recycled row would keep the previous post's text or images.
			ViewHolder holder=null;
			if(convertView==null){
				LayoutInflater inflater=LayoutInflater.from(StudentAffairsActivity.this);
				convertView=inflater.inflate(R.layout.studnet_affairs_list_item, null);
				holder=new ViewHolder();
				holder.image_title=(CircularImage) convertView.findViewById(R.id.image_title);
				holder.imageview_cancel=(ImageView) convertView.findViewById(R.id.imageview_cancel);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.imageview_good=(ImageView) convertView.findViewById(R.id.imageview_good);
				holder.text_info=(TextView) convertView.findViewById(R.id.text_info);
				holder.text_date=(TextView) convertView.findViewById(R.id.text_date);
				holder.text_good_number=(TextView) convertView.findViewById(R.id.text_good_number);
				holder.text_evalucation_number=(TextView) convertView.findViewById(R.id.text_evalucation_number);
				holder.text_contexts=(TextView) convertView.findViewById(R.id.text_contexts);
				holder.myimageviewrect=(MyImageViewRect) convertView.findViewById(R.id.myimageviewrect);
				holder.layout_good=(LinearLayout) convertView.findViewById(R.id.layout_good);
				holder.layout_evalucation=(LinearLayout) convertView.findViewById(R.id.layout_evalucation);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			CommonDataInfo rowInfo=list.get(position);
			String regdate=rowInfo.getString("regdate");
			String content=rowInfo.getString("content");
			String memberpic=rowInfo.getString("memberpic");
			String membername=rowInfo.getString("membername");
			String age=rowInfo.getString("age");
			String sex=rowInfo.getString("sex");
			String praisenum=rowInfo.getString("praisenum");
			rowInfo.getString("isquick");
			// praisenum fills the evaluation counter and qpnum, further down, the good counter; an
			// empty or missing value shows 0.
			if(praisenum != null && !praisenum.equals("")){
				holder.text_evalucation_number.setText(praisenum);
			}else{
				holder.text_evalucation_number.setText("0");
			}
			// The position is stored as the tag, and the listener reads it back with parseInt when
			// clicked.
			holder.layout_evalucation.setTag(position);
			mapTextView.put(position, holder.text_good_number);
			holder.layout_evalucation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p=Integer.parseInt(v.getTag().toString());
					CommonDataInfo rowInfo=list.get(p);
					JSONArray pics = rowInfo.getJSONArray("pics");
					JSONArray pariselist = rowInfo.getJSONArray("pariselist");
					Intent intent = new Intent(StudentAffairsActivity.this,StudentAffairsEvakucationActivity.class);
					List<String> listPic = new ArrayList<String>();
					List<CommonDataInfo> listParises = new ArrayList<CommonDataInfo>();
					// Picture URLs and praise entries are copied into plain lists for the intent
					// extras; an entry missing a key throws in getString and is skipped by the
					// catch.
					if(pics != null && pics.length() > 0){
						for (int j = 0; j < pics.length(); j++) {
							try {
								String url = pics.getJSONObject(j).getString("picurl");
								listPic.add(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if(pariselist != null && pariselist.length() > 0){
						for (int j = 0; j < pariselist.length(); j++) {
							try {
								CommonDataInfo praiseInfo = new CommonDataInfo();
								String regDate = pariselist.getJSONObject(j).getString("regdate");
								String memberName = pariselist.getJSONObject(j).getString("membername");
								String memberPic = pariselist.getJSONObject(j).getString("memberpic");
								String content = pariselist.getJSONObject(j).getString("content");
								String id = pariselist.getJSONObject(j).getString("id");
								praiseInfo.put("regdate", regDate);
								praiseInfo.put("membername", memberName);
								praiseInfo.put("memberpic", memberPic);
								praiseInfo.put("content", content);
								praiseInfo.put("id", id);
								
								listParises.add(praiseInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					intent.putExtra("listPic", (Serializable)listPic);
					intent.putExtra("listParise", (Serializable)listParises);
					intent.putExtra("id", rowInfo.getString("id"));
					intent.putExtra("time", rowInfo.getString("regdate"));
					intent.putExtra("content",  rowInfo.getString("content"));
					intent.putExtra("memberpic", rowInfo.getString("memberpic"));
					intent.putExtra("membername", rowInfo.getString("membername"));
					// qpnum comes from the TextView in mapTextView, so it carries whatever count
					// that view displays at click time.
					intent.putExtra("qpnum", mapTextView.get(p).getText().toString().trim());
					startActivity(intent);
				}
			});
			String qpnum=rowInfo.getString("qpnum");
			if(qpnum != null && !qpnum.equals("")){
				holder.text_good_number.setText(qpnum);
			}else{
				holder.text_good_number.setText("0");
			}
			
			holder.text_date.setText(regdate);
			holder.text_contexts.setText(content);
			ImageLoaderManager.getInstance().displayImage(memberpic, holder.image_title, null, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// The avatar is replaced by a 100 by 100 center crop of the loaded bitmap.
					Bitmap myBitmap=ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
					((ImageView) view).setImageBitmap(myBitmap);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}, null);
			
			// Any sex value other than 男 gets the female icon; the text is built the same way in
			// both branches.
			if(sex.equals("男")){
				holder.text_info.setText(membername+"  "+age+"岁");
				Drawable sexIcon = getResources().getDrawable(R.drawable.men);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; with empty bounds the icon would not show.
				sexIcon.setBounds(0,0,sexIcon.getMinimumWidth(),sexIcon.getMinimumHeight());
				holder.text_info.setCompoundDrawables(null, null, sexIcon, null);
			}else{
				holder.text_info.setText(membername+"  "+age+"岁");
				Drawable sexIcon = getResources().getDrawable(R.drawable.female);
				sexIcon.setBounds(0,0,sexIcon.getMinimumWidth(),sexIcon.getMinimumHeight());
				holder.text_info.setCompoundDrawables(null, null, sexIcon, null);
			}
			JSONArray picArray=rowInfo.getJSONArray("pics");

			mapMyImageViewRect.put(position, holder.myimageviewrect);
			holder.imageView.setTag(position);
			// Only the first picture is loaded, into the hidden imageView, which serves as the
			// load target; the result is drawn on the MyImageViewRect found by position, and until
			// the load completes that view keeps the visibility it already had.
			if(picArray != null && picArray.length() > 0){
				holder.imageView.setVisibility(View.GONE);
				String picurl;
				try {
					picurl = picArray.getJSONObject(0).getString("picurl");
					ImageLoaderManager.getInstance().displayImage(picurl, holder.imageView, ImageLoaderManager.getInstance().getDisplayImageOptions(),new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							((ImageView)view).setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, (int)(sWidth*3/4), 336));	
							view.setVisibility(View.GONE);
							Bitmap myBitmap=ThumbnailUtils.extractThumbnail(bitmap, (int)(sWidth*3/4), 336);
							// The position is read from the view's tag when the load completes, so
							// the rect and row used are those last bound to that position.
							int p=Integer.parseInt(view.getTag().toString());
							MyImageViewRect myImageViewRect=mapMyImageViewRect.get(p);
							myImageViewRect.setVisibility(View.VISIBLE);
							myImageViewRect.setMinimumHeight(350);
							myImageViewRect.setMinimumWidth((int) (sWidth*4/5));
							JSONArray picArray=list.get(p).getJSONArray("pics");
		 					int length=picArray.length();
		 					myImageViewRect.drawCircle("1/"+length, myBitmap,2);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.myimageviewrect.setTag(position);
				// A tap opens BigImageActivity with every picture URL of the row, starting at
				// index 0.
				holder.myimageviewrect.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int p=Integer.parseInt(v.getTag().toString());
						JSONArray pics=list.get(p).getJSONArray("pics");
						List<String> listPic=new ArrayList<String>();
						for (int i = 0;i < pics.length();i++) {
							try {
								String url=pics.getJSONObject(i).getString("picurl");
								listPic.add(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Intent intent=new Intent(StudentAffairsActivity.this, BigImageActivity.class);
						intent.putExtra("list", (Serializable)listPic);
						intent.putExtra("item", 0);
						startActivity(intent);
					}
				});
			}else{
				// Posts without pictures hide both picture views, which also clears the picture of
				// a recycled row.
				holder.imageView.setVisibility(View.GONE);
				holder.myimageviewrect.setVisibility(View.GONE);
			}
		
			return convertView;
		}
		
		/**
		 * Child views of one row, found once at inflation and reused for every position that row
		 * is bound to.
		 */
		class ViewHolder{
			CircularImage image_title;
			ImageView imageview_cancel;
			ImageView imageview_good;
			ImageView imageView;
			TextView text_info;
			TextView text_date;
			TextView text_good_number;
			TextView text_evalucation_number;
			TextView text_contexts;
			MyImageViewRect myimageviewrect;
			LinearLayout layout_good;
			LinearLayout layout_evalucation;
		}
	}
}

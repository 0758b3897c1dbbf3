/*
 * Shows a coach's "space" feed in a pull-to-refresh list. Pages of ten posts are requested from
 * the server, parsed in onConectOver into listCommonDataInfo and handed to MyAdapter, which draws
 * one row per post, or a single empty-state row when there are none. Every network call here names
 * this fragment as listener and returns through onConectOver with a type code that selects feed,
 * publish, delete or coach-info handling. Photos picked for a new post live in the static Bimp
 * fields: drr holds file paths, bmp the decoded bitmaps and max how many paths are already
 * decoded, and GridAdapters.loading fills bmp from drr on a worker thread. Results from the
 * camera, album, publish and comment screens arrive in onFragmentActivityResult, and most of them
 * reset page and reload the feed.
 */
package com.gardetra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerel.utils.AlbumActivity;
import com.tellerel.utils.Bimp;
import com.tellerel.utils.FileUtils;
import com.tellerel.utils.PhotoActivity;
import com.gardetra.club.coach.BigImageActivity;
import com.gardetra.club.coach.HomePageActivity;
import com.gardetra.club.coach.PublishDiaryActivity;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.SpacePublishEvalucationActivity;
import com.gardetra.club.coach.SpacePublishEvalucationTwoActivity;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.FreeSetViewHeight;
import com.gardetra.common.utils.MyImageViewRect;
import com.gardetra.common.utils.NoScrollGridView;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.data.UserDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.maxwin.view.SpaceXListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's refresh and load-more listener, as HomePageActivity's result listener and
 * as a scroll listener, besides receiving every network answer through onConectOver.
 */
public class SpaceListFragment extends SuperFragment implements SpaceXListView.IXListViewListener ,HomePageActivity.ActivityResultListenerFour,AbsListView.OnScrollListener{
	private View view;
	private TitleManager titleManager;
	private SpaceXListView xlistview;
	private MyAdapter adapter;
	/**
	 * Request code for the camera capture started in photo(); onFragmentActivityResult matches it
	 * to add the new shot to Bimp.drr.
	 */
	public static final int TAKE_PICTURE_FG = 2000;
	/**
	 * Three worker threads created in onCreateView and used only by runThread, so runThread needs
	 * onCreateView to have run first.
	 */
	private ExecutorService executorService;
	/**
	 * Screen width read from preferences; it is a float so the thumbnail sizes and scaleBitmap's
	 * ratio keep their fractions.
	 */
	private float sWidth;
	private int screenWidth;
	private Matrix matrix;
	GridAdapterOne gridAdapterOne;
	boolean evalucation_click_flag = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		view=inflater.inflate(R.layout.space_evalucation_details_layout,
				container,false);
		// Bimp's fields and FileUtils' files are static and shared, so clearing them here starts
		// each new view with no picked photos.
		Bimp.max = 0;
		Bimp.drr.clear();
		Bimp.bmp.clear();
		FileUtils.deleteFile();
		sWidth=GardetraPreferenceManager.getScreenWidth(getActivity());
		executorService = Executors.newFixedThreadPool(3);
		return view;

	}

	@Override
	public void initData(){
		// The feed and the coach header are separate requests; their answers are told apart in
		// onConectOver by type code, not by arrival order.
		getData();
		getHeaderData();
	}

	@Override
	public void onClick(View v){
		// right_image becomes the camera icon once a feed page loads; PublishDiaryActivity is
		// started with request code 1000, and a result of 200 reloads the feed in
		// onFragmentActivityResult.
		if (v.getId()==R.id.right_image){
			Intent intent=new Intent(getActivity(),PublishDiaryActivity.class);
			getActivity().startActivityForResult(intent, 1000);
		}
	}

	
	public void getData(){
		// While a page request is pending, a second call only stops the spinners and toasts, so
		// two page requests never overlap.
		if (isLoading){
			xlistview.stopLoadMore();
			xlistview.stopRefresh();
			ToastUtils.showShortToast("正在加载...");
			
		}else{
			isLoading=true;
			// page is advanced before sending and put back on failure in onConectOver. For
			// example, with page 2 loaded, load-more sends 3; if that fails, page returns to 2 and
			// the next load-more asks for 3 again.
			page++;
			String url=GardetraDefine.getUrl(GardetraDefine.space_diary_list);
			HashMap<String, Object> dataMap=new HashMap<String, Object>();
			dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
			dataMap.put("page", page+"");
			// Ten per page; onConectOver compares the returned count with this same ten to decide
			// whether more pages exist.
			dataMap.put("numofpage", "10");
			dataMap.put("account", UserDataManager.getUserInstance().getUserId());
			NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_diary_list, this);
			System.out.println("dataMap:"+dataMap.toString());
			
		}
	}
	/**
	 * Number of the last page requested; 0 means none yet, so getData's increment makes the first
	 * request page 1. Every full reload sets it back to 0 first.
	 */
	int page=0;
	/**
	 * Set by getData when it sends a page request and cleared only by the space_diary_list branch
	 * of onConectOver, not by other response types.
	 */
	boolean isLoading=false;
	@Override
	public void onConectOver(NetDataDecode decode,int type){
		// Both spinners and the wait dialog are reset for every response type, not only for feed
		// pages. The loading flag is cleared by a feed page alone.
		xlistview.stopLoadMore();
		xlistview.stopRefresh();
		ProgressDialogManager.cancelWaiteDialog();
		if (type==GardetraDefine.space_diary_list){
			isLoading=false;
			if (decode.isLoadOk()){
				
				CommonDataInfo info =decode.getDataInfo();
				JSONArray listArray = info.getJSONArray("list");
				// A response without a list is treated as an empty feed: load-more is switched off
				// and the server's message is shown.
				if (listArray!=null){
					for (int i=0; i<listArray.length();i++){
						// Each post is parsed in its own try, so a post missing one of these keys
						// throws JSONException, is skipped, and the rest of the page is still
						// added.
						try{
							JSONObject jsonObject = listArray.getJSONObject(i);
							String regdate = (String) jsonObject.get("regdate");//活动日期
							String praisenum = (String) jsonObject.get("praisenum");//点赞数量
							String id = (String) jsonObject.get("id");//id
							String content =(String) jsonObject.get("content");//内容
							//图片
							JSONArray pics = jsonObject.getJSONArray("pics");
							//评论
							JSONArray pariselist = jsonObject.getJSONArray("pariselist");
							//快速点赞
							JSONArray quickpraiselist = jsonObject.getJSONArray("quickpraiselist");
							CommonDataInfo dataInfo = new CommonDataInfo();
							dataInfo.put("regdate", regdate);
							dataInfo.put("praisenum", praisenum);
							dataInfo.put("id", id);
							dataInfo.put("content", content);
							dataInfo.put("pics", pics);
							dataInfo.put("pariselist", pariselist);
							dataInfo.put("quickpraiselist", quickpraiselist);
							// Posts are appended, so listCommonDataInfo holds every page loaded
							// since the last reset, in arrival order.
							listCommonDataInfo.add(dataInfo);
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
					
					// A page shorter than ten is taken as the last one: 7 posts turn load-more
					// off, while exactly 10 keep it on even if the next page turns out empty.
					if (listArray.length()<10){
						xlistview.setPullLoadEnable(false);
					}else{
						xlistview.setPullLoadEnable(true);
					}
					xlistview.setPullRefreshEnable(true);
					// The camera icon appears only after a page arrives; MyAdapter.getCount hides
					// it again whenever the adapter's list is empty.
					titleManager.showRightImageView(TitleManager.RIGHT_INDEX);
					titleManager.changeRightImageRes(R.drawable.selector_camera);
				}else{
					//暂时没有数据
					xlistview.setPullLoadEnable(false);
					ToastUtils.showShortToast(decode.getMessage());
				}
			}else{
				page--;
				ToastUtils.showShortToast("获取动态数据失败");
			}
			// Runs on success and on failure alike, each time giving the adapter the whole
			// accumulated list rather than just the new page.
			adapter.updateListView(listCommonDataInfo);
		}else if (type==GardetraDefine.space_publish_diary){
			
			if (decode.isLoadOk()){
				CommonDataInfo data_info = decode.getDataInfo();
				String result =data_info.getString("result").trim();
				String info =data_info.getString("info").trim();
				// The server reports success with result "0"; any other value shows its info text
				// and leaves the picked photos in place.
				if (result.equals("0")){
					//发布成功
					ToastUtils.showShortToast("空间状态已生成");
					
					// After a successful post the picked photos and their saved files are dropped,
					// and gAdapter is redrawn so the grid keeps only the add cell.
					Bimp.max = 0;
					Bimp.drr.clear();
					Bimp.bmp.clear();
					FileUtils.deleteFile();
					gAdapter.notifyDataSetChanged();
					
					// page and the list are reset before getData so the reload replaces the feed
					// from page 1 instead of appending to it.
					page=0;
					listCommonDataInfo.clear();
					getData();
				}else{
					ToastUtils.showShortToast(info);
				}
			}else{
				//发布失败
				ToastUtils.showShortToast(decode.getMessage());
			}
		}else if(type==GardetraDefine.space_cancle_affairs){
			//删除
			if (decode.isLoadOk()){
				CommonDataInfo data_info = decode.getDataInfo();
				String result =data_info.getString("result").trim();
				String info =data_info.getString("info").trim();
				if (result.equals("0")){
					ToastUtils.showShortToast("删除成功");
					
					// Same reset as after publishing, so the deleted post drops out when the feed
					// is reloaded from page 1.
					page=0;
					listCommonDataInfo.clear();
					getData();
				}else{
					ToastUtils.showShortToast(info);
				}
			}else{
				//删除失败
				ToastUtils.showShortToast(decode.getMessage());
			}
		}else if (type==GardetraDefine.coach_infos){
			//获取教练基本信息
			if (decode.isLoadOk()){
				CommonDataInfo coachInfo = decode.getDataInfo();
				if (coachInfo!=null){
					String evaluation = coachInfo.getString("evaluation");
					String age = coachInfo.getString("age");
					// Age is written only when non-empty, so a missing age leaves the header text
					// as it was.
					if (age!=null&&!age.equals("")){
						xlistview.text_age.setText(age+"岁");
					}
					String pic = coachInfo.getString("pic");
					
					//头像
					ImageLoaderManager.getInstance().displayImage(pic, xlistview.imageView_header, 0, 0);
					
					// With no evaluation field the stars are left exactly as they were drawn
					// before.
					if (evaluation!=null){
						int starCount=0;
						double score = 0;
						try{
							score = Double.parseDouble(evaluation);
						}catch (Exception e){
						}
						// The score is multiplied by 10 and floored, so one decimal place decides
						// the stars. For example, "3.5" gives 35, and "4.0" gives 40. An exact
						// multiple of 10 sets starCount, and a value strictly between two tens
						// sets halfStarIndex, the index of a half star. Evaluation text that is not a
						// number counts as no rating, so all stars stay empty.
						int scoreTimesTen =(int) Math.floor(score*10);
						int halfStarIndex=-1;
						// Scores below 10 or above 50 match no case and no half-star range. For
						// example, 0.8 gives 8 and 5.5 gives 55, so every star stays empty after
						// the reset below.
						switch (scoreTimesTen) {
						case 10:
							starCount=1;
							break;
						case 20:
							starCount=2;
							break;
						case 30:
							starCount=3;
							break;
						case 40:
							starCount=4;
							break;
						case 50:
							starCount=5;
							break;
						}
						if (scoreTimesTen>10&&scoreTimesTen<20){
							halfStarIndex=1;
						}else if (scoreTimesTen>20&&scoreTimesTen<30){
							halfStarIndex=2;
						}else if (scoreTimesTen>30&&scoreTimesTen<40){
							halfStarIndex=3;
						}else if (scoreTimesTen>40&&scoreTimesTen<50){
							halfStarIndex=4;
						}
						
						// 先改变星星的背景
						for (int i = 0; i < 5; i++)
						{
							ImageView imageview;
							imageview =(ImageView) xlistview.layout_star
									.getChildAt(i);
							imageview
									.setImageResource(R.drawable.big_null_star);
						}

						// getChildAt gives null past the last child, so the call then throws and
						// the loop stops at whatever stars the layout holds.
						for (int i = 0; i < starCount; i++)
						{
							try
							{
								ImageView imageview;
								imageview =(ImageView) xlistview.layout_star
										.getChildAt(i);

								imageview
										.setImageResource(R.drawable.big_full_star);
							} catch (Exception e)
							{
								break;
							}
						}

						// This runs only when halfStarIndex was set. Indexes below halfStarIndex get full
						// stars and index halfStarIndex gets the half star. For example, 35 gives
						// indexes 0–2 full and index 3 half. With halfStarIndex at -1 the loop does not
						// run.
						for (int i = 0; i < halfStarIndex + 1; i++)
						{
							try
							{
								ImageView imageview;
								imageview =(ImageView) xlistview.layout_star
										.getChildAt(i);
								if (i == halfStarIndex)
								{
									imageview
											.setImageResource(R.drawable.big_ban_star);
								}else
								{
									imageview
											.setImageResource(R.drawable.big_full_star);
								}
							}catch (Exception e){
								// Returning here ends onConectOver, which has no further work
								// after this loop, so it acts like the break above.
								return;
							}
						}
						
					}
				}
			}
			
		}

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data){
		
	}
    
	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById; getView
	 * fills only some of these fields.
	 */
	class ViewHolder {
		LinearLayout layout_top;
		GridView noScrollgridview;
		NoScrollGridView  gridone;
		NoScrollGridView gridtwo;
		ImageView imageView;
		MyImageViewRect myimageviewrect;
		EditText edit_content;
		TextView text_context;
		TextView text_time;
		TextView look_evalucation_button;
		TextView text_reply;
		TextView text_good;
		CircularImage imageView_header;
		ListView listview_evalucation;
		LinearLayout layout;

		ImageView imageview_cancel;
		ImageView publish;
	}

	/**
	 * Keeps its own copy of the posts in list; listNumber grows with every update and is emptied
	 * only by onRefresh.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();
		private List<CommonDataInfo> listNumber = new ArrayList<CommonDataInfo>();
		/**
		 * Marks indexes from listNumber's current size up to the new list's size as false in
		 * mapShowListView, then appends the whole given list to listNumber. For example, a first
		 * call with 10 posts marks 0 to 9 and leaves listNumber at 10. list is then refilled with
		 * the given elements, so later changes to listCommonDataInfo reach the rows only through
		 * another call.
		 */
		public void updateListView(List<CommonDataInfo> list) {
			if (list != null) {
				
				for (int i=listNumber.size(); i<list.size();i++){
					mapShowListView.put(i, false);
				}
				listNumber.addAll(list);
			}
			this.list.clear();
			if (list != null) {
				this.list.addAll(list);
			}
			notifyDataSetChanged();
		}
		private boolean scrollState = false;
        public void setScrollState(boolean scrollState){
			this.scrollState=scrollState;
		}
		/**
		 * An empty feed still reports one row so getView can draw the empty-state layout; as a
		 * side effect the title's right icon is hidden each time this count is taken while empty.
		 */
		@Override
		public int getCount() {
			int size=0;
			if (list.size()==0){
				//隐藏右键
				titleManager.HideImageView(TitleManager.RIGHT_INDEX);
				size=1;
			}else{
				size=list.size();
			}
			return size;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder=new ViewHolder();
				convertView =LayoutInflater.from(getActivity()).inflate(R.layout.space_list_item, null);
				holder.layout_top=(LinearLayout) convertView.findViewById(R.id.layout_top);
				holder.edit_content=(EditText) convertView.findViewById(R.id.edit_content);
				holder.publish=(ImageView) convertView.findViewById(R.id.publish);
				holder.imageview_cancel=(ImageView) convertView.findViewById(R.id.imageview_cancel);
				holder.imageView=(ImageView) convertView.findViewById(R.id.imageView);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.layout);
				holder.gridtwo=(NoScrollGridView) convertView.findViewById(R.id.gridtwo);
				holder.text_context=(TextView) convertView.findViewById(R.id.text_contexts);
				holder.myimageviewrect=(MyImageViewRect) convertView.findViewById(R.id.myimageviewrect);
				holder.text_time=(TextView) convertView.findViewById(R.id.text_time);
				holder.look_evalucation_button=(TextView) convertView.findViewById(R.id.look_evalucation_button);
				holder.text_reply=(TextView) convertView.findViewById(R.id.text_reply);
				holder.text_good=(TextView) convertView.findViewById(R.id.text_good);
				holder.listview_evalucation=(ListView) convertView.findViewById(R.id.listview_evalucation);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			//发布按钮
			holder.publish.setTag(holder.edit_content);
			holder.publish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					String edit_content = ((EditText)v.getTag()).getText().toString().trim();
					List<String> list_path = new ArrayList<String>();
					// Each picked path becomes SDPATH plus its base name and ".jpg". For example,
					// ".../abc.png" becomes SDPATH + "abc.jpg"; this is the same base name
					// loading() passes to FileUtils.saveBitmap.
					for (int i = 0; i < Bimp.drr.size(); i++)
					{
						String picPath = Bimp.drr.get(i);
						String fileName = picPath.substring(
								picPath.lastIndexOf("/") + 1, picPath.lastIndexOf("."));
						list_path.add(FileUtils.SDPATH + fileName+ ".jpg");
					}
					
					// A post is refused only when both text and photos are missing; either one
					// alone is enough.
					if (edit_content.isEmpty()&&list_path.size()<=0){
						ToastUtils.showShortToast("不能发表空内容");
					}else{
						// The text box is cleared as soon as the request is sent, while the photos
						// stay in Bimp until the server reports success.
						publishAffairData(list_path, edit_content);
						((EditText)v.getTag()).setText(null);
					}
				}
			});
			// Each bind reassigns noScrollgridview and gAdapter to this row's photo grid, so the
			// most recently bound row's grid is the one that later photo updates reach.
			initAblum(convertView);
			// The choice between post and empty-state layout depends on the fragment's
			// listCommonDataInfo, not on the adapter's own list.
			if (listCommonDataInfo.size()>0){
				holder.layout_top.setVisibility(View.GONE);
				holder.layout.setVisibility(View.VISIBLE);
				if (header_bitmap!=null){
					holder.imageView_header.setImageBitmap(header_bitmap);
				}
				CommonDataInfo infor = list.get(position);
				
				String content = infor.getString("content");
				holder.text_context.setText(content);
				
				String regdate = infor.getString("regdate");
				// regdate is cut at its first dot, so "12:30:05.0" shows "12:30:05"; text without
				// a dot is shown unchanged.
				if (regdate.contains(".")){
					String timeText = regdate.substring(0,regdate.indexOf("."));
					holder.text_time.setText(timeText);
				}else{
					holder.text_time.setText(regdate);
				}
				JSONArray pics = infor.getJSONArray("pics");
				JSONArray pariselist = infor.getJSONArray("pariselist");
				JSONArray quickpraiselist = infor.getJSONArray("quickpraiselist");
				// The like count shown is the number of entries in quickpraiselist, or 0 when it
				// is absent or empty.
				if (quickpraiselist!=null&&quickpraiselist.length()>0){
					holder.text_good.setText(quickpraiselist.length()+"");
				}else{
					holder.text_good.setText("0");
				}
				// The load callbacks get only the view back, so the position is kept in its tag
				// and used with mapMyImageViewRect to find this row's picture frame.
				holder.imageView.setTag(position);
				// Overwritten on every bind, so the map holds the frame currently showing each
				// position.
				mapMyImageViewRect.put(position, holder.myimageviewrect);
				if (pics!=null&&pics.length()>0){
					holder.imageView.setVisibility(View.VISIBLE);
					// Only the first picture is loaded into the row; a JSON error here skips the
					// image silently.
					try{
						ImageLoaderManager.getInstance().displayImage(
								pics.getJSONObject(0).getString("picurl"),
								holder.imageView, ImageLoaderManager
								.getInstance().getDisplayImageOptions(0,15), new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String imageUri, View view){
										
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason){
										// A failed load hides both the plain image and that
										// position's picture frame.
										view.setVisibility(View.GONE);
										int p = Integer.parseInt(view.getTag().toString());
										
										MyImageViewRect myImageViewRect = mapMyImageViewRect.get(p);
										
										myImageViewRect.setVisibility(View.GONE);
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage){
											// The loaded picture is scaled and centre-cropped to
											// three quarters by one half of the screen width; with
											// sWidth 1080 that is 810 by 540.
											Bitmap myBitmap= ThumbnailUtils.extractThumbnail(loadedImage, (int)(sWidth*3f/4), (int)(sWidth*1f/2));

										
										int p = Integer.parseInt(view.getTag().toString());
										
										MyImageViewRect myImageViewRect = mapMyImageViewRect.get(p);
										myImageViewRect.setVisibility(View.VISIBLE);
										// Minimum size is half the width plus 10 high and four
										// fifths of the width wide; with 1080 that gives 550 and
										// 864.
										myImageViewRect.setMinimumHeight((int)(sWidth*1f/2)+10);
										myImageViewRect.setMinimumWidth((int)(sWidth*4f/5));
										
										int length = list.get(p).getJSONArray("pics").length();
										// The label reads "1/N", where N is the post's picture
										// count, for example "1/3".
										myImageViewRect.drawCircle("1/"+length,myBitmap, 1);
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view){
										
									}
								}, null);
					}catch (Exception ignored){
					}
					holder.myimageviewrect.setTag(position);
					holder.myimageviewrect.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v){
							// Opens BigImageActivity at index 0 with all of the post's picture
							// URLs; entries that fail to parse are left out.
							int p = Integer.parseInt(v.getTag().toString());
							JSONArray pics = list.get(p).getJSONArray("pics");
							List<String> listPic = new ArrayList<String>();
							for (int i=0;i<pics.length();i++){
								try{
									listPic.add(pics.getJSONObject(i).getString("picurl"));
								}catch (Exception e){
									e.printStackTrace();
								}
							}
							Intent intent =new Intent(getActivity(), BigImageActivity.class);
							intent.putExtra("list",(Serializable)listPic);
							intent.putExtra("item", 0);
							getActivity().startActivity(intent);
						}
					});
				}else{
					holder.myimageviewrect.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.GONE);
				}
				
				if (pariselist!=null&&pariselist.length()>0){
					// The label shows the number of entries in pariselist, or 0 when there are
					// none.
					holder.look_evalucation_button.setText("查看全部评论("+pariselist.length()+")");
				}else{
					holder.look_evalucation_button.setText("查看全部评论(0)");
				}
				holder.look_evalucation_button.setTag(position);
				holder.look_evalucation_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						// The wait dialog is shown and cancelled inside this same handler, before
						// the comment screen starts.
						ProgressDialogManager.showWaiteDialog(getActivity(), "加载中...");
						int p = Integer.parseInt(v.getTag().toString());
						CommonDataInfo infor = list.get(p);
						JSONArray pics = infor.getJSONArray("pics");
						JSONArray pariselist = infor.getJSONArray("pariselist");
						JSONArray quickpraiselist = infor.getJSONArray("quickpraiselist");
						
						Intent intent = new Intent(getActivity(),
								SpacePublishEvalucationTwoActivity.class);
						List<String> listPic = new ArrayList<String>();
						List<CommonDataInfo> listParise = new ArrayList<CommonDataInfo>();
						if (pics!=null&&pics.length()>0){
							for (int i=0;i<pics.length();i++){
								try{
									listPic.add(pics.getJSONObject(i).getString("picurl"));
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
						// 查看全部评论数据
						if (pariselist!=null&&pariselist.length()>0){
							for (int j=0;j<pariselist.length();j++){
								try{
									CommonDataInfo comment = new CommonDataInfo();
									comment.put("regdate", pariselist.getJSONObject(j).getString("regdate"));
									comment.put("membername", pariselist.getJSONObject(j).getString("membername"));
									comment.put("memberpic", pariselist.getJSONObject(j).getString("memberpic"));
									comment.put("content", pariselist.getJSONObject(j).getString("content"));
									comment.put("id", pariselist.getJSONObject(j).getString("id"));
									listParise.add(comment);
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
						
						intent.putExtra("listPic",(Serializable)listPic);
						intent.putExtra("listParise",(Serializable)listParise);
						intent.putExtra("id", infor.getString("id"));
						intent.putExtra("time", infor.getString("regdate"));
						intent.putExtra("content", infor.getString("content"));
						if (quickpraiselist!=null&&quickpraiselist.length()>0){
							intent.putExtra("quickpraise", quickpraiselist.length()+"");
						}else{
							intent.putExtra("quickpraise", "0");
						}
						ProgressDialogManager.cancelWaiteDialog();
						// Started with evalucation_requestcode; a result of 600 reloads the feed
						// in onFragmentActivityResult.
						getActivity().startActivityForResult(intent, evalucation_requestcode);
						
					}
					
				});
				
				holder.imageview_cancel.setTag(position);
				holder.imageview_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						int p = Integer.parseInt(v.getTag().toString());
						// cancleId is a shared field holding the id of the last row whose delete
						// icon was tapped; the dialog's confirm button sends that value.
						cancleId = list.get(p).getString("id");
						showDialog(getActivity(), "你确定要删除吗？");
					}
				});
				holder.text_reply.setTag(position);
				holder.text_reply.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						int p = Integer.parseInt(v.getTag().toString());
						CommonDataInfo infor = list.get(p);
						// The reply screen uses the same request code as the comment list, so its
						// 600 result reloads the feed the same way.
						Intent intent=new Intent(getActivity(), SpacePublishEvalucationActivity.class);
						intent.putExtra("id", infor.getString("id"));
						getActivity().startActivityForResult(intent, evalucation_requestcode);
						
					}
				});
			}else{
				holder.layout_top.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.GONE);
				// The empty-state row allows pull-to-refresh but switches off load-more.
				xlistview.setPullRefreshEnable(true);
				xlistview.setPullLoadEnable(false);
			}
			return convertView;
		}
	}

	@Override
	public void initView(){

		// initView has to run before any network answer arrives, because onConectOver uses
		// xlistview, adapter and titleManager.
		titleManager = new TitleManager(view, "空间", this);
		//隐藏右键
		titleManager.HideImageView(TitleManager.LEFT_INDEX);
		xlistview = (SpaceXListView) view.findViewById(R.id.listview);
		xlistview.setXListViewListener(this);
		xlistview.setDivider(null);
		xlistview.setPullRefreshEnable(true);
		// Load-more stays off until onConectOver receives a full page of ten.
		xlistview.setPullLoadEnable(false);
		adapter =new MyAdapter();
		xlistview.setAdapter(adapter);
		
		//设置头部头像信息
		setHeaderData();
	}

	@Override
	public void onRefresh(){
		// The feed is reset only when no request is pending; otherwise getData just stops the
		// spinners and toasts, and the current list stays.
		if (!isLoading){
			adapter.listNumber.clear();
			page=0;
			listCommonDataInfo.clear();
		}
		getData();
	}

	@Override
	public void onLoadMore() {
		// page is not reset, so the next page is appended to the posts already loaded.
		getData();
	}

	/**
	 * Every post loaded since the last reset, in arrival order; it is the source handed to
	 * MyAdapter.updateListView.
	 */
	List<CommonDataInfo> listCommonDataInfo = new ArrayList<CommonDataInfo>();
	Map<Integer, ListView> mapListView = new HashMap<Integer, ListView>();
	/**
	 * Filled with false by updateListView, keyed by list index.
	 */
	Map<Integer, Boolean> mapShowListView = new HashMap<Integer, Boolean>();
	/**
	 * Maps a list position to the picture frame of the row last bound there, for the image-load
	 * callbacks.
	 */
	Map<Integer, MyImageViewRect> mapMyImageViewRect = new HashMap<Integer, MyImageViewRect>();
	
	private GridAdapters gAdapter;
	private NoScrollGridView noScrollgridview;
	/**
	 * Binds the photo picker grid inside a row view to a new GridAdapters that reads the static
	 * Bimp.bmp.
	 */
	public void initAblum(View view)
	{

		noScrollgridview = (NoScrollGridView) view.findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gAdapter = new GridAdapters(getActivity());
		noScrollgridview.setAdapter(gAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The cell whose index equals the bitmap count is the add cell and opens the
				// source dialog; any other cell opens PhotoActivity with its index, using request
				// code 200.
				if (position == Bimp.bmp.size())
				{
					showPhotoSelectDialog();
				} else
				{
					Intent intent = new Intent(getActivity(),
							PhotoActivity.class);
					intent.putExtra("ID", position);
					getActivity().startActivityForResult(intent, 200);
				}
			}
		});
	}
	

	@SuppressLint("InflateParams")
	private void showPhotoSelectDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
		dialog.setContentView(R.layout.select_image_dialog_view);
		dialog.findViewById(R.id.select_from_album).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AlbumActivity.class);
				getActivity().startActivityForResult(intent, 200);
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.select_from_photo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					photo();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.text_cancle_dialog).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Each shot gets a file named by the current milliseconds under SDPATH; the path field keeps
	 * it until the TAKE_PICTURE_FG result adds it to Bimp.drr.
	 */
	public void photo() throws IOException
	{
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The storage folder is created when FileUtils reports it missing, before the camera is
		// told where to write.
		if (!FileUtils.isFileExist(""))
		{
			FileUtils.createSDDir("");
		}

		File file = new File(FileUtils.SDPATH, String
				.valueOf(System.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		getActivity().startActivityForResult(openCameraIntent, TAKE_PICTURE_FG);
	}
	
	
	private String path = "";
	
	/**
	 * 发布空间状态
	 * @param list_path 上传图片的路径
	 * @param content 内容
	 * 
	 */
	public void publishAffairData(List<String> list_path,String content){
		// Sends the text and the list of jpg paths; the answer goes to onConectOver's
		// space_publish_diary branch, which also cancels this dialog.
		ProgressDialogManager.showWaiteDialog(getActivity(), "正在发表...");
		String url =GardetraDefine.getUrl(GardetraDefine.space_publish_diary);
		HashMap<String, Object> dataMap =new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("content", content);
		dataMap.put("pic", list_path);//上传图片
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_publish_diary, this);
		System.out.println("datamap:"+dataMap.toString());
	}
	
	GridAdapterTwo gridAdapterTwo;
	/**
	 * Request code for the comment list and reply screens; onFragmentActivityResult reloads the
	 * feed when they return 600.
	 */
	public static final int evalucation_requestcode = 800;
	private Bitmap header_bitmap;
	@Override
	public void onFragmentActivityResult(int requestCode, int resultCode, Intent data){
		// A shot is kept only with RESULT_OK and fewer than eight paths already, so with eight the
		// new photo is ignored; GridAdapters hides the add cell at that same count.
		if (requestCode == TAKE_PICTURE_FG){
			if (Bimp.drr.size() < 8 && resultCode == Activity.RESULT_OK)
			{
				Bimp.drr.add(path);
				gAdapter.update();
			}
		}else if (requestCode == 200){
			
			// Request 200 covers the album and PhotoActivity. If paths remain, update decodes any
			// not yet loaded; if none remain, a fresh adapter leaves just the add cell.
			if (Bimp.drr.size() != 0)
			{
				System.out.println("Bimp.drr.size():"+Bimp.drr.size());
				gAdapter.update();
			} else
			{
				noScrollgridview.setAdapter(new GridAdapters(Bimp.bmp));
				gAdapter.notifyDataSetChanged();
			}
			
		}else if (requestCode == 1000 && resultCode == 200){
			page=0;
			listCommonDataInfo.clear();
			getData();
			
		}else if (requestCode==evalucation_requestcode&&resultCode==600){
			System.out.println("刷新......");
			page=0;
			listCommonDataInfo.clear();
			getData();
		}
	}
	
	String cancleId;
	/**
	 * Sends the delete; the answer is handled in onConectOver's space_cancle_affairs branch, which
	 * cancels the dialog and reloads on success.
	 */
	public void cancleAffairs(String id){
		ProgressDialogManager.showWaiteDialog(getActivity(), "正在删除...");
		String url=GardetraDefine.getUrl(GardetraDefine.space_cancle_affairs);
		HashMap<String,Object> dataMap=new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("id", id);
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_cancle_affairs, this);
	}
	
	/**
	 * Confirm dismisses the dialog and deletes the post in cancleId; cancel only dismisses it.
	 */
	public void showDialog(final Activity context,String msg){
		final Dialog configDialog = new Dialog(context,R.style.selectorDialog);
		configDialog.setContentView(R.layout.normal_dialog_view);
		TextView dialog_title =(TextView) configDialog.findViewById(R.id.dialog_title);
		TextView dialog_message =(TextView) configDialog.findViewById(R.id.dialog_message);
		
		dialog_title.setText("提示");
		dialog_message.setText(msg);
		TextView sure_text =(TextView) configDialog.findViewById(R.id.sure_text);
		sure_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				configDialog.dismiss();
				//删除
				cancleAffairs(cancleId);
			}
		});
		TextView cancel_text=(TextView) configDialog.findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				configDialog.dismiss();
			}
		});
		configDialog.show();
	}

	
	/**
	 * Pairs a list of picture URLs with the grid it should fill, for runThread.
	 */
	public class Data{
		public Data(List<String> list,NoScrollGridView gridview) {
			this.list=list;
			this.gridview=gridview;
		}
		List<String> list;
		NoScrollGridView gridview;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount){
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
		// Only records in the adapter whether the list is moving; touch scroll and fling both
		// count as moving.
		switch (scrollState)
		{
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setScrollState(false);
			int size = view.getChildCount();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			adapter.setScrollState(true);
			
			break;
		}
	}
	
	/**
	 * Attaches an adapter that reads pariselist live: the row count is its length, and each row
	 * looks up its fields by position on every bind.
	 */
	public void evalucationList(ListView listView,final JSONArray pariselist){
		
		listView.setAdapter(new BaseAdapter(){
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
					EvalucationViewHolder evalucationViewHolder;
				if (convertView ==null){
					evalucationViewHolder = new EvalucationViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.space_all_evalucation_list_items, null);
					evalucationViewHolder.text_name= (TextView) convertView.findViewById(R.id.text_name);
					evalucationViewHolder.text_context= (TextView) convertView.findViewById(R.id.text_context);
					evalucationViewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
					convertView.setTag(evalucationViewHolder);
				}else{
					evalucationViewHolder =(EvalucationViewHolder) convertView.getTag();
				}
				
				try{
					String regdate = pariselist.getJSONObject(position).getString("regdate");
					String name = pariselist.getJSONObject(position).getString("membername");
					String memberpic = pariselist.getJSONObject(position).getString("memberpic");
					String content = pariselist.getJSONObject(position).getString("content");
					String id =pariselist.getJSONObject(position).getString("id");
					evalucationViewHolder.text_context.setText(content);
					evalucationViewHolder.text_time.setText(regdate);
					evalucationViewHolder.text_name.setText("xxxx"+":");
				}catch (Exception e){
					e.printStackTrace();
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position){
				return 0;
			}
			
			@Override
			public Object getItem(int position){
				return null;
			}
			
			@Override
			public int getCount(){
				return pariselist.length();
			}
		});
		// Called after the adapter is attached, so the height it sets uses the rows just provided.
		FreeSetViewHeight.setListViewHeightBasedOnChildren(listView);
	}
	
	public class EvalucationViewHolder{
		CircularImage imageView_header;
		TextView text_name;
		TextView text_context;
		TextView text_time;
		
	}
	
	/**
	 * Requests coach details; onConectOver's coach_infos branch fills the age, avatar and star
	 * rating.
	 */
	public void getHeaderData(){
		String url=GardetraDefine.getUrl(GardetraDefine.coach_infos);
		HashMap<String,Object> dataMap=new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.coach_infos, this);
	}
	
	/**
	 * Reads the static HomePageActivity.userDataInfo; when it is null nothing changes. "男" selects
	 * the men icon, any other non-empty sex the female icon, and empty name, nickname or sex leave
	 * their views untouched.
	 */
	public void setHeaderData(){
		UserDataInfo userDataInfo = HomePageActivity.userDataInfo;
		if (userDataInfo!=null){
			userDataInfo.getPic();//头像地址
			userDataInfo.getCoursetypeList();
			String chnname = userDataInfo.getChnname();//教练姓名
			if (chnname != null && !chnname.equals("")){
				xlistview.text_name.setText(chnname);
			}
			userDataInfo.getAge();//年龄
			String nickname = userDataInfo.getNickname();//nick
			if (nickname != null && !nickname.equals("")){
				xlistview.text_coach_type.setText(nickname);
			}
			String sex = userDataInfo.getSex();//性别
			if (sex!=null&&!sex.equals("")){
				if (sex.equals("男")){
					xlistview.image_sex.setImageResource(R.drawable.men);
				}else{
					xlistview.image_sex.setImageResource(R.drawable.female);
				}
			}
			
			
			
		}
	}
	
 /**
  * This scales the bitmap so its width equals the screen width. For example, a width of 2160 with
  * sWidth 1080 gives ratio = 2 and a scale of 0.5. The division is in float because sWidth is a
  * float.
  */
 private Bitmap scaleBitmap(Bitmap bitmap){         //生成相应的宽与高          
 		Matrix matrix = new Matrix();  
 		int bW = bitmap.getWidth();   //获取bitmap宽度  
 		if (bW != sWidth){  
 			float ratio = bW / sWidth;             //缩放   
 			matrix.postScale(1 / ratio, 1 / ratio);   
 			bitmap = Bitmap.createBitmap(bitmap, 0, 0,               
 		bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
 			} 
 		return bitmap;  
 		} 
 
 
 /**
  * Scales uniformly by the longer side only: a wide image uses newWidth/width, and a tall or
  * square one uses newHeight/height. For example, 400 by 200 with newWidth 100 gives scale 0.25
  * and a 100 by 50 result; the other target is ignored.
  */
 public Bitmap zoomImage(Bitmap bgimage, double newWidth,
 	        double newHeight) {
 	    // 获取这个图片的宽和高
 	    float width =bgimage.getWidth();
 	    float height = bgimage.getHeight();
 	    // 创建操作图片用的matrix对象
 	    Matrix matrix = new Matrix();
 	    float scale;
		if (width>height){
 	    // 计算缩放比例
 	     scale =( float)newWidth / width; 
		}else{
			scale =( float)newHeight / height; 
		}
 	    // 设置缩放比例
 	    matrix.postScale(scale, scale);
 	    // 建立新的bitmap，其内容是对原bitmap的缩放后的图
 	    return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
 	        (int) height, matrix, true);
 	}
 
 /**
  * Records data.list as the newest list for its grid, then checks on a pool thread and again on
  * the UI thread that the map still holds that same list object; if a later call replaced it, this
  * one does nothing, so only the newest call sets an adapter. The adapter is set on the UI thread
  * because views may be changed only there.
  */
 public void runThread(final Data data){
 	dataMap.put(data.gridview, data.list);
 	
 	executorService.submit(new Runnable(){
 		
		public void run() {
			if(imageViewReused(data))
				return;
			
			Activity activity = (Activity) data.gridview.getContext();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(imageViewReused(data))
						return;
					
					gridAdapterTwo = new GridAdapterTwo(data.list);
					data.gridview.setAdapter(gridAdapterTwo);
				}
			});
		}
	});
 }
 
 /**
  * Returns true when the grid has no entry or its entry is a different list object; the check is
  * by identity, so a list with equal contents still counts as replaced.
  */
 boolean imageViewReused(Data data) {
 	List<String> tag = dataMap.get(data.gridview);
 	if (tag == null || tag != data.list)
 		return true;
 	
 	return false;
 }
 
 /**
  * Weak keys let grid views be collected without removing them here, and the synchronized wrapper
  * covers writes from the calling thread and reads from pool threads.
  */
 private Map<NoScrollGridView, List<String>> dataMap = Collections
			.synchronizedMap(new WeakHashMap<NoScrollGridView, List<String>>());
 
 
 public class GridAdapterOne extends BaseAdapter{
 	List<String> list = new ArrayList<String>();
 	public GridAdapterOne(){
 		
 	}
 	
 	/**
 	 * Keeps the caller's list itself, so updateAdapter later clears and refills that same list.
 	 */
 	public GridAdapterOne(List<String> list){
 		this.list=list;
 	}
 	/**
 	 * Passing null empties the list without notifying observers.
 	 */
 	public void updateAdapter(List<String> list){
 		this.list.clear();
 		if (list != null){
 			this.list.addAll(list);
 			notifyDataSetChanged();
 		}
 	}
 	@Override
 	public int getCount(){
 		return list.size();
 	}
 	
 	@Override
 	public Object getItem(int position){
 		return null;
 	}
 	
 	@Override
 	public long getItemId(int position){
 		return 0;
 	}
 	
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent){
 		ViewHolder holder;
 		if( convertView==null){
 			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_one_items, null, false);
 			holder=new ViewHolder();
 			holder.imageview_one=(ImageView)convertView.findViewById(R.id.imageview_one);
 			convertView.setTag(holder);
 		}else{
 			holder=(ViewHolder) convertView.getTag();
 		}
 		String picurl = list.get(position);
 		// An empty URL shows default_image directly instead of going through the image loader.
 		if (TextUtils.isEmpty(picurl)){
 			holder.imageview_one.setImageResource(R.drawable.default_image);
 		}else{
 			
 			ImageLoaderManager.getInstance().displayImage(picurl, holder.imageview_one, R.drawable.default_image, 0);
 		}
 		return convertView;
 	}
 	//复用
 	public class ViewHolder {
 		ImageView imageview_one;
 	}
 	 
 }
 public class GridAdapterTwo extends BaseAdapter{
 	List<String> list = new ArrayList<String>();
 	public GridAdapterTwo(){
 		
 	}
 	
 	/**
 	 * clear() affects only the fresh default list; the field then points at the caller's list,
 	 * which stays shared.
 	 */
 	public GridAdapterTwo(List<String> list){
 		this.list.clear();
 		this.list=list;
 	}
 	
 	public void updateAdapter(List<String> list){
 		this.list.clear();
 		if (list != null){
 			this.list.addAll(list);
 			notifyDataSetChanged();
 		}
 	}
 	@Override
 	public int getCount(){
 		return list.size();
 	}
 	
 	@Override
 	public Object getItem(int position){
 		return null;
 	}
 	
 	@Override
 	public long getItemId(int position){
 		return 0;
 	}
 	
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent){
 		ViewHolder holder;
 		if( convertView==null){
 			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_two_items, null, false);
 			holder=new ViewHolder();
 			holder.imageview_two=(ImageView)convertView.findViewById(R.id.imageview_two);
 			convertView.setTag(holder);
 		}else{
 			holder=(ViewHolder) convertView.getTag();
 		}
 		String picurl = list.get(position);
 		System.out.println("picurl:"+picurl);
 		// An empty URL leaves the cell's ImageView as it was.
 		if (!TextUtils.isEmpty(picurl)){
 			ImageLoaderManager.getInstance().displayImage(picurl, holder.imageview_two, 0, 0);
 		}
 		return convertView;
 	}
 	//复用
 	public class ViewHolder {
 		ImageView imageview_two;
 	}
 	 
 }

 
 /** gradview for PublishAffairs*/
	@SuppressLint("InflateParams")
	public class GridAdapters extends BaseAdapter
	{
		private LayoutInflater inflater; 
		private boolean shape;
		private View view;

		/**
		 * @return the shape
		 */
		public boolean isShape()
		{
			return shape;
		}

		/**
		 * @param shape
		 *            the shape to set
		 */
		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public GridAdapters()
		{
		}

		public GridAdapters(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Assigns the given list to the static Bimp.bmp; the handler passes Bimp.bmp itself, so
		 * the shared list stays the same object.
		 */
		public GridAdapters(List<Bitmap> list)
		{
			Bimp.bmp = list;
		}

		public void update()
		{
			loading();
		}

		@Override
		public int getCount()
		{
			// One cell more than the bitmaps: the extra last cell is the add button.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position)
		{
			selectedPosition = position;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) {
				convertView =LayoutInflater.from(getActivity()).inflate(R.layout.item_published_grida, null,false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			// The add cell shows the add icon, and it is hidden once eight photos fill positions 0
			// to 7, matching the cap in onFragmentActivityResult.
			if (position == Bimp.bmp.size())
			{
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 8)
				{
					holder.image.setVisibility(View.GONE);
				}
			} else
			{
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}
		public class ViewHolder 
		{
			public ImageView image;
		}
		/**
		 * Each call starts a new thread that decodes drr entries from index Bimp.max on, stores
		 * each bitmap and saves it under its base name, advances max and posts message 1; when max
		 * equals drr's size it posts 2 and ends. For example, with three paths and max 1, it
		 * decodes indexes 1 and 2, posts two 1s, then a 2.
		 */
		public void loading()
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					while (true)
					{
						if (Bimp.max == Bimp.drr.size())
						{
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
							break;
						} else
						{
							try
							{
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = Bimp.revitionImageSize(path, "0");
								Bimp.bmp.add(bm);
								String fileName = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + fileName);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e)
							{
								// On a read error all picked state is cleared; the next pass sees
								// max 0 equal to the empty drr, so it posts 2 and the loop ends.
								Bimp.max = 0;
								Bimp.drr.clear();
								Bimp.bmp.clear();
								FileUtils.deleteFile();
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}

		/**
		 * A Handler built without a looper binds to the creating thread; adapters here are built
		 * from getView and from this handler, so the worker's messages are handled on the UI
		 * thread, where the grid may be changed.
		 */
		Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					// Message 1 redraws after each decoded bitmap; message 2 attaches a fresh
					// adapter to the current grid and then notifies gAdapter.
					gAdapter.notifyDataSetChanged();
					break;
				case 2:
					noScrollgridview.setAdapter(new GridAdapters(Bimp.bmp));
					gAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Assumes the host is HomePageActivity; a conflict takes precedence, so at most one of the
		// two flags is saved.
		if(((HomePageActivity)getActivity()).isConflict){
			outState.putBoolean("isConflict", true);
		}else if(((HomePageActivity)getActivity()).getCurrentAccountRemoved()){
			outState.putBoolean("account_removed", true);
		}
	}

}

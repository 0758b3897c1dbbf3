/*
 * Shows one space post with its comments and lets the coach post a reply to it. initView fills the
 * list header from intent extras and the current user's data, and fills the comment list from the
 * "listParise" extra. Typing enables the publish button, publishEvalucation posts the text, and
 * the server response arrives in onConectOver. On success a local copy of the reply is appended to
 * the list and replyFlag is set, so leaving through the title's left text or the back key returns
 * result code 600 with the launching intent.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.ContainsEmojiEditText;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.data.UserDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.EvalucationListView;

/**
 * 发布回复评论页面
 */
public class SpacePublishEvalucationTwoActivity extends SuperActivity implements TextWatcher{
	private TextView text_publish;
	private ContainsEmojiEditText edit_context;
	private EvalucationListView xlistview;
	private Intent intent;
	private Intent intentOnARes;
	private MyListAdapter listAdapter;
	/**
	 * Set once a reply succeeds and never cleared, so any later exit reports result 600.
	 */
	boolean replyFlag=false;
	/**
	 * Scratch list that holds only the newest reply while it is handed to the list adapter.
	 */
	private List<CommonDataInfo> myList=new ArrayList<CommonDataInfo>();
	/**
	 * Empty until a comment's reply link is tapped; it then stays in front of every later post
	 * until another reply link is tapped.
	 */
	private String replyPrefix="";
	private String id;
	private String quickpraise;
	/**
	 * Trimmed text of the last post, kept so onConectOver can build the local entry once the
	 * response arrives.
	 */
	private String replyContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spaceaffairs_evlucation_layout);
		MyApplication.addActivity(this);
		// Kept as the data returned with result code 600.
		intentOnARes=getIntent();

	}
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		TitleManager titleManager=new TitleManager(SpacePublishEvalucationTwoActivity.this, "", this);
		titleManager.changeText(TitleManager.LEFT_INDEX, "回复评论");
	}

	@Override
	public void initView() {
		intent=getIntent();

		// listParise must be non-null, because the loop below and the adapter's getCount both read
		// its size.
		List<String> listPic=(List<String>) intent.getSerializableExtra("listPic");
		List<CommonDataInfo> listParise=(List<CommonDataInfo>) intent.getSerializableExtra("listParise");
		id=intent.getStringExtra("id");
		quickpraise=intent.getStringExtra("quickpraise");

		String time=intent.getStringExtra("time");
		String content=intent.getStringExtra("content");

		text_publish=(TextView) findViewById(R.id.text_publish);
		text_publish.setOnClickListener(this);
		// Stays disabled until onTextChanged sees at least one character.
		text_publish.setEnabled(false);
		edit_context=(ContainsEmojiEditText) findViewById(R.id.edit_context);
		edit_context.addTextChangedListener(this);

		xlistview=(EvalucationListView) findViewById(R.id.xlistview);
		// The adapter holds this list object itself, so replies appended later are added to the
		// extra's list.
		listAdapter=new MyListAdapter(listParise);
		xlistview.setAdapter(listAdapter);

		// The header's avatar and name come from the static HomePageActivity.userDataInfo and are
		// left unset when it is null.
		UserDataInfo userDataInfo=HomePageActivity.userDataInfo;
		if(userDataInfo!=null){
			String pic=userDataInfo.getPic();
			String chnname=userDataInfo.getChnname();
			ImageLoaderManager.getInstance().displayImage(pic, xlistview.imageView_header, 0, 0);
			xlistview.text_name.setText(chnname);
		}

		xlistview.text_time.setText(time);
		xlistview.text_contexts.setText(content);
		xlistview.text_good_number.setText(quickpraise);

		GridAdapterOne gridAdapterOne=new GridAdapterOne(listPic);
		xlistview.gridone.setAdapter(gridAdapterOne);
		List<String> memberPics = new ArrayList<String>();
		for(int i=0;i<listParise.size();i++){
			String memberPic=listParise.get(i).getString("memberpic");
			memberPics.add(memberPic);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {


	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The check uses the untrimmed length, so a single space counts as text; white marks the
		// enabled button and grey the disabled one.
		String context=edit_context.getText().toString();
		if(context.length()>0){
			text_publish.setEnabled(true);
			text_publish.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			text_publish.setEnabled(false);
			text_publish.setTextColor(Color.parseColor("#626262"));
		}
	}
	@Override
	public void onConectOver(NetDataDecode dataDecode, int type) {
		// The type argument is not checked, so every response is handled as the reply sent by
		// publishEvalucation.
		if (dataDecode.isLoadOk()) {
			CommonDataInfo dataInfo = dataDecode.getDataInfo();
			String result=dataInfo.getString("result").trim();
			String info=dataInfo.getString("info").trim();

			// A result of "0" means success; for any other result the server's info text is shown.
			if(result.equals("0")){
				replyFlag=true;
				// Clearing the text triggers onTextChanged, which disables the publish button
				// again.
				edit_context.setText(null);
				ToastUtils.showShortToast("回复成功");

				CommonDataInfo commonDataInfo=new CommonDataInfo();
				UserDataInfo userDataInfo=HomePageActivity.userDataInfo;
				if(userDataInfo!=null){
					// The pattern puts two spaces between the date and the time.
					SimpleDateFormat formatterData = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");       
					Date curDate = new Date(System.currentTimeMillis());    
					String dateText = formatterData.format(curDate); 
					String chnname = userDataInfo.getChnname();
					String pic = userDataInfo.getPic();
					commonDataInfo.put("regdate", dateText);
					commonDataInfo.put("membername", chnname);
					commonDataInfo.put("memberpic", pic);
					// Rebuilds the same text that publishEvalucation sent.
					commonDataInfo.put("content", replyPrefix+replyContext);
					// myList is cleared so that only this reply is appended; if userDataInfo is
					// null, nothing is appended even though replyFlag is already set.
					myList.clear();
					myList.add(commonDataInfo);
					listAdapter.updataAdapter(myList);
				}

			}else{
				ToastUtils.showShortToast(info);
			}
		} else {
			ToastUtils.showShortToast(dataDecode.getMessage());

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_publish:
			// Trimmed here, so the value sent and the value stored in replyContext match.
			replyContext=edit_context.getText().toString().trim();
			publishEvalucation(replyContext);
			break;
		case R.id.title_left_text:
			if(replyFlag){
				// Code 600 is set only after at least one successful reply; otherwise the default
				// result is kept.
				this.setResult(600,intentOnARes);
			}
			SpacePublishEvalucationTwoActivity.this.finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Mirrors the title_left_text branch of onClick, and returns true so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(replyFlag){
				this.setResult(600,intentOnARes);
			}
			SpacePublishEvalucationTwoActivity.this.finish();
			return true; 
		} 
		return super.onKeyDown(keyCode, event); 
	}


	/**
	 * Shows the post's pictures; tapping a loaded picture opens BigImageActivity with that
	 * picture's index and the whole list.
	 */
	public class GridAdapterOne extends BaseAdapter{

		List<String> list=new ArrayList<String>();
		public GridAdapterOne(){

		}
		public GridAdapterOne(List<String> list){
			this.list=list;
		}
		public void updateAdapter(List<String> list) {
			// Clears the current list before copying; a null argument leaves the grid empty
			// without calling notifyDataSetChanged.
			this.list.clear();
			if (list != null) {
				this.list.addAll(list);
				notifyDataSetChanged();
			}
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

			ViewHolder holder=null;
			if (convertView == null) {
				convertView=LayoutInflater.from(SpacePublishEvalucationTwoActivity.this).inflate(R.layout.gridview_one_items, null, false);
				holder = new ViewHolder();
				holder.imageview_one=(ImageView) convertView.findViewById(R.id.imageview_one);
				convertView.setTag(holder); // set cache to the view
			} else {
				holder=(ViewHolder) convertView.getTag();

			}
			String picurl=list.get(position);
			// The position is stored on the image view because the loading callback receives only
			// the view and must recover the index from it.
			holder.imageview_one.setTag(position);
			ImageLoaderManager.getInstance().displayImage(picurl, holder.imageview_one, null, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					((ImageView) view).setImageResource(R.drawable.empty_photo);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// For example, a view tagged 2 opens BigImageActivity with "item" set to 2.
					final int item=Integer.parseInt(view.getTag().toString());
					((ImageView) view).setImageBitmap(loadedImage);
					// The click listener is attached only after a successful load, so pictures
					// that failed to load do not open.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(SpacePublishEvalucationTwoActivity.this,BigImageActivity.class);
							intent.putExtra("item", item);
							intent.putExtra("list", (Serializable)list);
							startActivity(intent);
						}
					});
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			}, null);

			return convertView;
		}
		public class ViewHolder{
			ImageView imageview_one;
		}

	}
	public void  publishEvalucation(String context){
		String url = GardetraDefine.getUrl(GardetraDefine.space_evalucation);
		HashMap<String, Object> dataMap=new HashMap<String, Object>();   
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());   
		dataMap.put("dynamicinfo", id);  
		// For example, prefix "回复 A:" and text "ok" are sent as "回复 A:ok"; with no reply link
		// tapped, the text is sent as typed.
		dataMap.put("content", replyPrefix+context); 
		// The activity is passed as the listener, so the response comes back through onConectOver.
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.space_evalucation, this);
	}
	public class MyListAdapter extends BaseAdapter {

		List<CommonDataInfo> pariselist=new ArrayList<CommonDataInfo>();

		public MyListAdapter(List<CommonDataInfo> pariselist) {
			this.pariselist=pariselist;
		}

		public void updataAdapter(List<CommonDataInfo> pariselist) {
			if (pariselist != null) {
				// Inserting at the current size appends the new entries after the existing ones.
				this.pariselist.addAll(this.pariselist.size(), pariselist);
				notifyDataSetChanged();
				// Selects the position equal to the new size to scroll toward the newest entry.
				xlistview.setSelection(this.pariselist.size());

			}
		}

		@Override
		public int getCount() {
			return pariselist.size();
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


			EvalucationViewHolder evalucationViewHolder;
			if( convertView == null ){
				evalucationViewHolder = new EvalucationViewHolder();
				convertView = LayoutInflater.from(SpacePublishEvalucationTwoActivity.this).inflate(R.layout.space_all_evalucation_list_items, null);
				evalucationViewHolder.text_name=(TextView) convertView.findViewById(R.id.text_name);
				evalucationViewHolder.text_context=(TextView) convertView.findViewById(R.id.text_context);
				evalucationViewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
				evalucationViewHolder.text_reply=(TextView) convertView.findViewById(R.id.text_reply);
				convertView.setTag(evalucationViewHolder);
			}else{
				evalucationViewHolder=(EvalucationViewHolder) convertView.getTag();
			}
			// Every row shows its reply link.
			evalucationViewHolder.text_reply.setVisibility(View.VISIBLE);

			try{
				String regdate = pariselist.get(position).getString("regdate");
				String membername = pariselist.get(position).getString("membername");
				pariselist.get(position).getString("memberpic");
				String content = pariselist.get(position).getString("content");
				pariselist.get(position).getString("id");
				evalucationViewHolder.text_context.setText(content);
				evalucationViewHolder.text_time.setText(regdate);
				if(membername!=null)
					evalucationViewHolder.text_name.setText(membername);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The row position is kept on the link so the click handler can find that row's entry
			// in pariselist.
			evalucationViewHolder.text_reply.setTag(position);
			evalucationViewHolder.text_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Text and hint are cleared before the new hint is set, so an unfinished reply
					// is discarded.
					edit_context.setText(null);
					edit_context.setHint(null);
					int index=Integer.parseInt(v.getTag().toString());
					final CommonDataInfo infor=pariselist.get(index);
					InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					// The keyboard is toggled and then shown so that it comes up for the reply.
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					inputManager.showSoftInput(v, 0);
					// For example, a membername of "A" gives the prefix "回复 A:", which
					// publishEvalucation puts in front of the typed text.
					replyPrefix="回复 "+infor.getString("membername")+":";
					edit_context.setHint("回复 "+infor.getString("membername")+":");
					edit_context.requestFocus();

				}
			});
			return convertView;
		}

	}
	/**
	 * Row view holder; getView fills every field except imageView_header.
	 */
	public class EvalucationViewHolder{
		CircularImage imageView_header;
		TextView text_name,text_context,text_time,text_reply;
	}

}

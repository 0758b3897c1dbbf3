/*
 * Shows a coach's profile read-only. initView takes the UserDataInfo held in HomePageActivity's
 * static field and an optional "headerpic" Intent extra, fills each text field from them, and
 * gives the picture URLs to a grid adapter. Each single-value field shows "未填该信息" when its value
 * is null, while store and course lists are joined with two spaces. A grid thumbnail becomes
 * clickable only after its image loads, and then opens BigImageActivity at that index with the
 * whole URL list.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.NoScrollGridView;
import com.gardetra.data.CourseTypeDataInfo;
import com.gardetra.data.StoreDataInfo;
import com.gardetra.data.UserDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料
 * 
 *
 */
public class PersonCenterActivity extends SuperActivity {
	
	private TitleManager titleManager;
	
	private CircularImage imageView_header;
	private TextView text_name;
	private TextView text_nickname;
	private TextView text_sex;
	private TextView text_born;
	private TextView text_height;
	private NoScrollGridView noScrollgridview;
	private TextView text_introduce;
	private TextView text_evalucation;
	private TextView text_talent;
	private TextView text_bank_number;
	private TextView text_bank_belong;
	private TextView text_phone_number;
	private TextView text_store_address;
	private TextView text_course_type;
	private TextView text_coach_type;
	
	/**
	 * Read from HomePageActivity's static field, not from the Intent, so the screen shows whatever
	 * that field holds when initView runs.
	 */
	private UserDataInfo dataInfo;
	/**
	 * Avatar URL from the Intent extra; when present it takes precedence over the profile's own
	 * pic.
	 */
	private String headerpic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		MyApplication.addActivity(this);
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

	@Override
	public void onConectOver(NetDataDecode decode, int type) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		// The centre title is empty. The left text slot carries the screen caption and is also the
		// back control handled in onClick.
		titleManager = new TitleManager(this, "", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.LEFT_INDEX, "个人资料");
	}

	@Override
	public void initView() {
		headerpic = getIntent().getStringExtra("headerpic");
		dataInfo = HomePageActivity.userDataInfo;
		imageView_header = (CircularImage)findViewById(R.id.imageView_header);
		text_name = (TextView)findViewById(R.id.text_name);
		text_nickname = (TextView)findViewById(R.id.text_nickname);
		text_sex = (TextView)findViewById(R.id.text_sex);
		text_born = (TextView)findViewById(R.id.text_born);
		text_height = (TextView)findViewById(R.id.text_height);
		noScrollgridview = (NoScrollGridView)findViewById(R.id.noScrollgridview);
		text_introduce = (TextView)findViewById(R.id.text_introduce);
		text_evalucation = (TextView)findViewById(R.id.text_evalucation);
		text_talent = (TextView)findViewById(R.id.text_talent);
		text_bank_number = (TextView)findViewById(R.id.text_bank_number);
		text_bank_belong = (TextView)findViewById(R.id.text_bank_belong);
		text_phone_number = (TextView)findViewById(R.id.text_phone_number);
		text_store_address = (TextView)findViewById(R.id.text_store_address);
		
		text_course_type = (TextView)findViewById(R.id.text_course_type);
		text_coach_type = (TextView)findViewById(R.id.text_coach_type);
		
		// When dataInfo is null this whole block is skipped, so the fields keep their layout
		// defaults and the grid gets no adapter.
		if(dataInfo != null){
			//头像
			if(headerpic != null){
				ImageLoaderManager.getInstance().displayImage(headerpic,
						imageView_header, 0, 0);
			}else {
				String pic = dataInfo.getPic();
				ImageLoaderManager.getInstance().displayImage(pic,
						imageView_header, 0, 0);
			}
			//姓名
			String chnname = dataInfo.getChnname();
			if(chnname != null){
				text_name.setText(chnname);
			}else {
				text_name.setText("未填该信息");
			}
			//昵称
			String nickname = dataInfo.getNickname();
			if(nickname != null){
				text_nickname.setText(nickname);
			}else {
				text_nickname.setText("未填该信息");
			}
			//性别
			String sex = dataInfo.getSex();
			if(sex != null){
				text_sex.setText(sex);
			}else {
				text_sex.setText("未填该信息");
			}
			//生日
			String birthday = dataInfo.getBirthday();
			if(birthday != null){
				text_born.setText(birthday);
			}else {
				text_born.setText("未填该信息");
			}
			//身高
			String height = dataInfo.getHeight();
			if(height != null){
				text_height.setText(dataInfo.getHeight() + "");
			}else {
				text_height.setText("未填该信息");
			}
			//资质荣誉
			String honor = dataInfo.getHonor();
			if(honor != null){
				text_introduce.setText(honor);
			}else {
				text_introduce.setText("未填该信息");
			}
			//个人简介
			String resume = dataInfo.getResume();
			if(resume != null){
				text_evalucation.setText(resume);
			}else {
				text_evalucation.setText("未填该信息");
			}
			//个人特长
			String forte = dataInfo.getForte();
			if(forte != null){
				text_talent.setText(forte);
			}else {
				text_talent.setText("未填该信息");
			}
			//银行卡号
			String bankcard = dataInfo.getBankcard();
			if(bankcard != null){
				text_bank_number.setText(bankcard);
			}else {
				text_bank_number.setText("未填该信息");
			}
			//所属银行
			String bank = dataInfo.getBank();
			if(bank != null){
				text_bank_belong.setText(bank);
			}else {
				text_bank_belong.setText("未填该信息");
			}
			//联系电话
			String bankmobile = dataInfo.getBankmobile();
			// The phone row shows the bank mobile value from the profile.
			if(bankmobile != null){
				text_phone_number.setText(bankmobile);
			}else {
				text_phone_number.setText("未填该信息");
			}
			List<StoreDataInfo> storeList = dataInfo.getStoreList();
			// Each store name is followed by two spaces, so stores A and B give "A  B  ". An empty
			// list gives an empty string rather than the placeholder.
			if(storeList != null){
				StringBuilder sbs = new StringBuilder();
				for (int i = 0; i < dataInfo.getStoreList().size(); i++) {
					sbs.append(dataInfo.getStoreList().get(i).getStore() + "  ");
				}
				text_store_address.setText(sbs.toString());
			}else {
				text_store_address.setText("未填该信息");
			}
			List<CourseTypeDataInfo> coursetypeList = dataInfo.getCoursetypeList();
			// Course types are split on isgroup. Entries equal to "1" go to text_course_type and
			// all others go to text_coach_type, e.g. [Yoga "1", Boxing "0"] gives course "Yoga  "
			// and coach "Boxing  ".
			if(coursetypeList != null){
				StringBuilder sb = new StringBuilder();
				StringBuilder sbGroup = new StringBuilder();
				for (int i = 0; i < dataInfo.getCoursetypeList().size(); i++) {
					if(dataInfo.getCoursetypeList().get(i).getIsgroup().equals("1")){
						sbGroup.append(dataInfo.getCoursetypeList().get(i).getTypename()  + "  ");
					}else {
						sb.append(dataInfo.getCoursetypeList().get(i).getTypename()  + "  ");
					}
				}
				text_coach_type.setText(sb.toString());
				text_course_type.setText(sbGroup.toString());
			}else {
				text_course_type.setText("未填该信息");
				text_coach_type.setText("未填该信息");
			}
			
			//图片
			List<String> list = dataInfo.getPics();
			GridViewAdapter adapter = new GridViewAdapter(list);
			noScrollgridview.setAdapter(adapter);
		}
		

	}

	/**
	 * Inflates a fresh view for every position (convertView is not reused) and loads one URL into
	 * each.
	 */
	public class GridViewAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this initial empty list with the caller's list.
		 */
		List<String> list = new ArrayList<String>();

		public GridViewAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(PersonCenterActivity.this).inflate(
					R.layout.scale_image_layout, null);
			ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
			String pic = list.get(position);
			// The position is stored as the view's tag so the loading listener, which only
			// receives the view, can recover the index.
			imageview.setTag(position);
			ImageLoaderManager.getInstance().displayImage(pic,
					imageview, null, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view).setImageResource(R.drawable.empty_photo);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bm) {
							// The index is parsed back from the tag, e.g. tag 3 gives item 3, and
							// kept final for the click listener below.
							final int item = Integer.parseInt(view
									.getTag().toString());
							((ImageView) view).setImageBitmap(bm);
							view
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(PersonCenterActivity.this, BigImageActivity.class);
											intent.putExtra("item", item);
											// The cast succeeds only if the runtime list type
											// implements Serializable, such as ArrayList.
											intent.putExtra("list",
													(Serializable) list);
											startActivity(intent);
										}
									});

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, null);
			return view;
		}
	}
	



}

/*
 * Shows a list of fan rows, each with a button that opens SpaceEvalucationDetailsActivity.
 * initView attaches an adapter that reports ten rows without binding any data, and then calls
 * FreeSetViewHeight.setListViewHeightBasedOnChildren on the list once the adapter is set. Tapping
 * the title's left text finishes the activity.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.FreeSetViewHeight;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

/**
 * 好评粉丝
 * 
 *
 */
public class PraiseFansActivity extends SuperActivity {
	
	private ListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praise_fans_layout);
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
		// Title text is "空间", and the right-hand image is hidden.
		TitleManager titleManager = new TitleManager(this, "空间", this);
		titleManager.HideImageView(TitleManager.RIGHT_INDEX);
	}

	@Override
	public void initView() {
		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new Adapter());
		FreeSetViewHeight.setListViewHeightBasedOnChildren(listview);
	}
	
	public class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count is fixed at ten. getItem returns null and no row data is bound.
			return 10;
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
			// On the first bind the row is inflated and its button is cached in a ViewHolder
			// stored as the tag. Recycled views take the holder back from the tag instead of
			// calling findViewById again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PraiseFansActivity.this).inflate(R.layout.praise_fans_items, null);
				convertView.setTag(holder);
				holder.look_evalucation_button = (TextView)convertView.findViewById(R.id.look_evalucation_button);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on every bind. Each row opens the same details screen with
			// no extras, so the position plays no part.
			holder.look_evalucation_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PraiseFansActivity.this, SpaceEvalucationDetailsActivity.class));
				}
			});
			return convertView;
		}
		
	}

	class ViewHolder{
		TextView look_evalucation_button;
	}
	

}

/*
 * Shows the evaluation details screen: the layout is set and the activity registered with
 * MyApplication in onCreate, and the title bar reads "评价详情" with its right image hidden. initView
 * attaches an XListView that allows both pull-to-refresh and load-more and reports them to this
 * activity. Its adapter returns ten rows inflated from the details item layout, each keeping an
 * empty ViewHolder in its tag for reuse.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardetra.app.MyApplication;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class EvalucationDetailsActivity extends SuperActivity implements XListView.IXListViewListener{

	private XListView listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_details);
		MyApplication.addActivity(this);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	public void initTitle() {
		TitleManager titleMnager=new TitleManager(EvalucationDetailsActivity.this, "评价详情", this);
		titleMnager.HideImageView(TitleManager.RIGHT_INDEX);
		
	}

	@Override
	public void initView() {
		listview = (XListView)findViewById(R.id.listview);
		listview.setXListViewListener(this);
		// With no divider, the rows are drawn without separator lines.
		listview.setDivider(null);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setAdapter(new MyAdapter());
		
	}

	@Override
	public void onClick(View arg0) {
		
		
	}

	@Override
	public void onConectOver(NetDataDecode data, int flag) {
		
		
	}
	
	public class MyAdapter extends BaseAdapter{
		
		private  List<Object>  list = new ArrayList<Object>();
		
		/**
		 * Clears the stored rows and copies in the given elements; a null argument just empties
		 * it. The view is then told the data changed.
		 */
		public void updateListView(List<Object>  list){
			this.list.clear();
			if(list!=null){
				this.list.addAll(list);
			}
			notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			// Always ten, so exactly ten item views are drawn.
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
			ViewHolder holder = null;
			// Inflates only when no view is handed back for reuse; a reused view supplies its
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(EvalucationDetailsActivity.this).inflate(R.layout.evalucation_details_ist_item,null);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			return convertView;
		}
		
		
	}
	
	class ViewHolder{
		
		
	}

	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		
		
	}
}

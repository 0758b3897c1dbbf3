/*
 * Shows a coach's income: day, week and month totals in three labels, and a chart of income per
 * date. onCreate sends two posts, coach_performance and coach_weekincome, and both answers come
 * back through onConectOver told apart by type. The list answer fills the parallel arrays time,
 * incomes and money, and initShiDate then adds a ShiView chart and a ShiViews axis that share one
 * height and scale. The views and sizes set in initView must exist before either answer arrives.
 */
package com.gardetra.club.coach;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.ShiView;
import com.gardetra.common.utils.ShiViews;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeStatisticsActivity extends SuperActivity {

	private LinearLayout mylayout;
	private TextView text_one;
	private TextView text_two;
	private TextView text_three;
	/**
	 * Three fifths of the screen height; used as the pixel height of both the chart and the axis.
	 */
	private float height;
	private float ratio;
	private String[] time;
	private LinearLayout lay;
	private LinearLayout lays;
	private HorizontalScrollView scrollview;
	private String[] incomes;
	/**
	 * Parsed incomes used only to compute the chart scale; the chart itself receives the strings
	 * in incomes.
	 */
	private double[] money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_statistics);
		MyApplication.addActivity(this);
		initData();
		getData();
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
		// Any type other than coach_performance is handled as the weekly income list.
		if (type == GardetraDefine.coach_performance) {
			if (decode.isLoadOk()) {
				CommonDataInfo commonDataInfor = decode.getDataInfo();
				if (commonDataInfor != null) {
					String dayrevenuestat = commonDataInfor
							.getString("dayrevenuestat");
					String weekrevenuestat = commonDataInfor
							.getString("weekrevenuestat");
					String monthrevenuestat = commonDataInfor
							.getString("monthrevenuestat");
					// A missing or empty total is shown as a zero amount, not as a blank.
					if (dayrevenuestat != null && !dayrevenuestat.equals("")) {
						text_one.setText("￥" + dayrevenuestat + "元");
					} else {
						text_one.setText("￥0元");
					}

					if (weekrevenuestat != null && !weekrevenuestat.equals("")) {
						text_two.setText("￥" + weekrevenuestat + "元");
					} else {
						text_two.setText("￥0元");
					}

					if (monthrevenuestat != null
							&& !monthrevenuestat.equals("")) {
						text_three.setText("￥" + monthrevenuestat + "元");
					} else {
						text_three.setText("￥0元");
					}

				} else {
					ToastUtils.showShortToast(decode.getMessage());
				}
			} else {
				ToastUtils.showShortToast(decode.getMessage());
			}
		} else {
			// A failed list request is ignored without a message, and no chart is added.
			if (decode.isLoadOk()) {
				List<CommonDataInfo> list = decode.getList();
				// An empty list adds no chart, which also keeps initShiDate from reading money[0]
				// on an empty array.
				if (list != null && list.size() > 0) {
					// time, incomes and money are parallel arrays indexed like the list.
					time = new String[list.size()];
					incomes = new String[list.size()];
					money = new double [list.size()];
					for (int i = 0; i < list.size(); i++) {
						System.out.println("list.get(i).getString:"+ list.get(i).getString("date"));
						time[i] = list.get(i).getString("date");
						incomes[i] = list.get(i).getString("income");
						// A missing, empty or non-numeric income is charted as 0.
						try {
							money[i] = Double.parseDouble(list.get(i).getString("income"));
						} catch (Exception e) {
							incomes[i] = "0";
							money[i] = 0;
						}
					}
					initShiDate();
				}
			}
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void initTitle() {
		new TitleManager(this, "", this).HideImageView(TitleManager.RIGHT_INDEX).changeText(TitleManager.LEFT_INDEX, "收入统计");
	}

	@Override
	public void initView() {
		mylayout = (LinearLayout) findViewById(R.id.mylayout);
		text_one = (TextView) findViewById(R.id.text_one);
		text_two = (TextView) findViewById(R.id.text_two);
		text_three = (TextView) findViewById(R.id.text_three);
		height = (GardetraPreferenceManager.getScreenHeight(this)) * 3 / 5f;
		lays = (LinearLayout) findViewById(R.id.lays);
		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		lay = (LinearLayout) findViewById(R.id.lay);
		ratio = GardetraPreferenceManager.getRatio(IncomeStatisticsActivity.this);
	}

	/**
	 * Precondition: money has at least one entry, which onConectOver ensures. It adds a new chart
	 * and axis to the layouts on each call.
	 */
	private void initShiDate() {
		double min = money[0]; 
	    double max = money[0];
	    for (double value : money){ 
	      // The empty then-branch means max is replaced whenever value is not less than it; the
	      // next line does the same for min.
	      if (max>value) ;else max=value; 
	      if (min<value) ;else min=value; 
	    } 
	    // The scale is max/6 + 10 truncated to int. For example, a max of 600 gives 110 and an
	    // all-zero week gives 10. The same value is passed to both views so bars and axis line up.
	    int heightScale = (int) (max/6+10);
		System.out.println("zuida::"+max+"zuxiao::"+min);
		ShiView chartView = new ShiView(this, incomes, time, height, ratio,heightScale);
		// The chart is a fixed 2500 pixels wide, whatever the number of dates.
		ActionBar.LayoutParams chartParams = new ActionBar.LayoutParams(2500, (int) height);
		chartView.setLayoutParams(chartParams);
		lay.addView(chartView);

		// The axis goes into a separate container, with the same height, ratio and scale as the
		// chart.
		ShiViews axisView = new ShiViews(this, (int) height, ratio,heightScale);
		ActionBar.LayoutParams axisParams = new ActionBar.LayoutParams(2500, (int) height);
		axisView.setLayoutParams(axisParams);
		lays.addView(axisView);
	}

	public void initData() {
		// Requests the totals for this coach, sending empty store and startdate values.
		String url = GardetraDefine.getUrl(GardetraDefine.coach_performance);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("store", "");
		dataMap.put("startdate", "");
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.coach_performance, this);
	}

	/**
	 * Requests the per-date income list; only the coach id is sent.
	 */
	public void getData() {
		String url = GardetraDefine.getUrl(GardetraDefine.coach_weekincome);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.coach_weekincome, this);
	}
}

/*
 * Shows three counter rings on the coach home page: today's courses on the left, week revenue top
 * right and week courses bottom right. init posts the coach id to the home page endpoint, and
 * onConectOver parses the returned totals and stat values and sets each ring's maximum.
 * onConectOver then starts one worker thread per ring that raises the ring's progress and posts
 * each step to handler. When a ring's count-up text reaches its total, handler starts a second
 * thread that counts that total down to the stat value while advancing the ring's second progress.
 * update resets all counters and repeats the request.
 */
package com.gardetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardetra.club.coach.HomePageActivity;
import com.gardetra.club.coach.IncomeStatisticsActivity;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.TodayActivity;
import com.gardetra.club.coach.WeekCourseCountActivity;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.CircleView;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;
import java.util.Map;

public class HomePageFragment extends SuperFragment implements HomePageActivity.ActivityResultListener{
	private View view;
	/**
	 * Count-up positions for the three rings. Each worker stops once its value passes the ring's
	 * total, so these must be zeroed before another run, as update does.
	 */
	private int progress = 0;
	private int progress_two = 0;
	private int progress_three = 0;
	/**
	 * Second-progress positions advanced by the count-down threads that handler starts.
	 */
	private int dayNewProgress = 0;
	private int weekRevenueNewProgress = 0;
	private int weekCourseNewProgress = 0;
	private String timeStr="3";
	private CircleView circle_left;
	private CircleView right_top;
	private CircleView right_bottom;
	private FrameLayout fragment;
	private CircularImage imageView_header;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. Workers post messages 1 to 3 during count-up and 4 to 6 during
	 * count-down.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 runs from 1 to dayCourseTotal + 1 because the worker increments before
				// posting, so subtracting 1 shows 0 up to the total. The last message starts the
				// count-down.
				circle_left.setTextOne(msg.arg1-1+"");
				if(msg.arg1-1 ==dayCourseTotal){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This counts dayCourseTotal itself down, so the field ends one below
							// dayCourseStat. With total 5 and stat 2 the text shows 5, 4, 3, 2
							// while the second progress goes from 0 to 3.
							while (dayCourseTotal>=dayCourseStat) {
								try {
									circle_left.setNewProgressLeft(dayNewProgress);
									handler.obtainMessage(4, dayCourseTotal, 0).sendToTarget();
									dayNewProgress++;
									dayCourseTotal--;
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();

				}
				break;
			case 2:
				// The worker posts 3, 6, 9 and so on; subtracting 3 and adding total % 3 makes the
				// last shown value equal the total. With total 10 the remainder is 1, so the
				// posted 3, 6, 9, 12 show as 1, 4, 7, 10, and 10 starts the count-down.
				right_top.setTextTwo(msg.arg1 -3+weekRevenueUpRemainder+"");
				if(msg.arg1 -3+weekRevenueUpRemainder ==weekRevenueTotal){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Steps by 3 to match the count-up, and consumes weekRevenueTotal in
							// place.
							while (weekRevenueTotal>=weekRevenueStat) {
								try {
									right_top.setProgressRightTop(weekRevenueNewProgress);
									handler.obtainMessage(5, weekRevenueTotal, 0).sendToTarget();
									weekRevenueNewProgress=weekRevenueNewProgress+3;
									weekRevenueTotal=weekRevenueTotal-3;
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();

				}
				break;
			case 3:
				right_bottom.setTextThree(msg.arg1-1+"");
				if(msg.arg1-1 ==weekCourseTotal){
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (weekCourseTotal>=weekCourseStat) {
								try {
									right_bottom.setNewProgressRightBottom(weekCourseNewProgress);
									handler.obtainMessage(6, weekCourseTotal, 0).sendToTarget();
									weekCourseNewProgress=weekCourseNewProgress+1;
									weekCourseTotal--;
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
				break;
			case 4:
				circle_left.setTextOne(msg.arg1+"");
				break;
			case 5:
				// weekRevenueDownRemainder shifts the shown values so the last step lands on the
				// stat. With total 10 and stat 5 the remainder is 2: the posted 10 and 7 show as
				// 8, then 5 matches and the raw server string is shown instead of the rounded
				// number.
				if(msg.arg1-weekRevenueDownRemainder == weekRevenueStat){
					right_top.setTextOne(myweekrevenuestat);
				}else{
					right_top.setTextOne(msg.arg1 - weekRevenueDownRemainder + "");
				}
				break;
			case 6:
				right_bottom.setTextOne(msg.arg1+"");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Values the count-down threads stop at, parsed from coursestat, weekrevenuestat and
	 * weekcoursestat.
	 */
	private int dayCourseStat;
	private int weekRevenueStat;
	private int weekCourseStat;
	/**
	 * Ring maxima parsed from the response. The count-down threads decrement these in place.
	 */
	private int dayCourseTotal;
	private int weekRevenueTotal;
	private int weekCourseTotal;
    /**
     * Starts at 3 so the count-up text equals the posted value until a revenue total is parsed.
     * update restores this same value.
     */
    private int weekRevenueUpRemainder = 3;
    private int weekRevenueDownRemainder = 0;
    /**
     * Raw weekrevenuestat string shown when the revenue count-down reaches the stat, or "0" if
     * that value did not parse.
     */
    private String myweekrevenuestat = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_page_fragment, container, false);
		init();
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Assumes the host is HomePageActivity. isConflict takes precedence, and account_removed
		// is stored only when there is no conflict.
		if (((HomePageActivity)getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((HomePageActivity)getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_left:
			// Opens TodayActivity with the homepage and homepageflag extras. The other two rings
			// open their detail screens with no extras.
			Intent intent = new Intent(getActivity(), TodayActivity.class);
			intent.putExtra("homepage", "homepage");
			intent.putExtra("homepageflag", true);
			getActivity().startActivity(intent);
			break;
		case R.id.right_top:
			getActivity().startActivity(new Intent(getActivity(),IncomeStatisticsActivity.class));
			break;
		case R.id.right_bottom:
			getActivity().startActivity(new Intent(getActivity(),WeekCourseCountActivity.class));
			break;

		default:
			break;
		}
	}
	@Override
	public void onConectOver(NetDataDecode decode, int mDataType){
		if(decode.isLoadOk()){
			CommonDataInfo dataInfo = decode.getDataInfo();
			String coursestat = dataInfo.getString("coursestat");
			String weekcoursestat = dataInfo.getString("weekcoursestat");
			String weekrevenuestat = dataInfo.getString("weekrevenuestat");
			// String.valueOf turns a null value into the text "null", which then fails to parse.
			// Each parse failure is caught and leaves its field at its previous value, which is 0
			// after update.
			String weekcoursetotal_three = String.valueOf(dataInfo.getString("weekcoursetotal"));
			String weekrevenuetotal_two = String.valueOf(dataInfo.getString("weekrevenuetotal"));
			String daycoursetotal_one = String.valueOf(dataInfo.getString("daycoursetotal"));

            try {
                dayCourseTotal= Integer.parseInt(daycoursetotal_one);
            }catch (Exception e){

            }
            try {
                // Revenue may arrive with decimals and is rounded to the nearest whole number, so
                // "123.5" becomes 124. The up remainder is recomputed only when this parse
                // succeeds.
                weekRevenueTotal= (int) Math.round(Double.parseDouble(weekrevenuetotal_two));
                weekRevenueUpRemainder = weekRevenueTotal %3;
            }catch (Exception e){

            }
            try {
                weekCourseTotal= Integer.parseInt(weekcoursetotal_three);
            }catch (Exception e){

            }

			// Maxima are set before any worker starts, so each ring scales to its total.
			circle_left.setMaxProgress(dayCourseTotal);
			right_top.setMaxProgress(weekRevenueTotal);
			right_bottom.setMaxProgress(weekCourseTotal);
            try {
                dayCourseStat= Integer.parseInt(coursestat);
            }catch (Exception e){

            }
			myweekrevenuestat = weekrevenuestat;
            try {
                // On a parse failure weekRevenueStat keeps its old value and the shown stat text
                // becomes "0".
                weekRevenueStat=(int) Math.round(Double.parseDouble(weekrevenuestat));
            }catch (Exception e){
                myweekrevenuestat = "0";
            }
            // Distance from total to stat modulo 3, used by message 5 so the count-down, which
            // steps by 3, ends on the stat.
            weekRevenueDownRemainder = (weekRevenueTotal - weekRevenueStat )%3;
            try {
                weekCourseStat= Integer.parseInt(weekcoursestat);
            }catch (Exception e){

            }
			// Starts three independent workers, one per ring. The course loops run total + 1 times
			// and the revenue loop runs total / 3 + 1 times. Ring progress setters are called here
			// on the worker thread, while text updates go through handler.
			new Thread() {
				public void run() {
					while (progress <= dayCourseTotal) {
						progress++;
						circle_left.setProgressLeft(progress);
						handler.obtainMessage(1, progress, 0).sendToTarget();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();

			new Thread() {
				public void run() {
					while (progress_two <= weekRevenueTotal) {
						progress_two =progress_two +3;
						right_top.setProgressLeft(progress_two);
						handler.obtainMessage(2, progress_two, 0).sendToTarget();
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
			new Thread() {
				public void run() {
					while (progress_three <= weekCourseTotal) {
						progress_three++;
						right_bottom.setProgressLeft(progress_three);
						handler.obtainMessage(3, progress_three, 0).sendToTarget();
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();

		}else{
			// On a failed load no counters change and the server message is shown as a toast.
			ToastUtils.showShortToast(decode.getMessage());
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void caculater(int totalone){
		if(totalone >0 && totalone<=500){
			int  num = totalone+5;
		}else if(totalone >500 && totalone<1000){
			int  num = totalone+10;
		}else if(totalone >1000 && totalone<5000){
			int  num = totalone+10;
		}

	}
	@Override
	public void initView() {
		// The container is disabled and all three rings show 0 until the response arrives.
		fragment=(FrameLayout) view.findViewById(R.id.fragment);
		fragment.setEnabled(false);
		circle_left = (CircleView) view.findViewById(R.id.circle_left);
		circle_left.setOnClickListener(this);
		right_top = (CircleView) view.findViewById(R.id.right_top);
		right_bottom = (CircleView) view.findViewById(R.id.right_bottom);
		right_top.setOnClickListener(this);
		right_bottom.setOnClickListener(this);


		circle_left.setTextOne("0");
		right_top.setTextTwo("0");

		right_bottom.setTextThree("0");

	}

	@Override
	public void initData() {
	}
	public void init(){
		// Disables mylayout and gives it a touch listener that returns false, so it does not
		// consume touches. It then sends the first request.
		view.findViewById(R.id.mylayout).setEnabled(false);
		view.findViewById(R.id.mylayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    return false;
			}
		});
		String url = GardetraDefine.getUrl(GardetraDefine.home_page_fragment);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// coach is the stored user id, or "" when no user has been saved. store and startdate are
		// sent empty.
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("store", "");
		dataMap.put("startdate", "");

		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.home_page_fragment, this);
	}
	/**
	 * Resets every counter, total, stat and remainder to its field initial value before requesting
	 * again. Without this, the count-up workers would start from the previous run's positions and
	 * could skip most or all of the animation.
	 */
	public void update() {
		progress = 0;
		progress_two = 0;
		progress_three = 0;
		dayNewProgress = 0;
		weekRevenueNewProgress = 0;
		weekCourseNewProgress = 0;
        dayCourseStat = 0;
        weekRevenueStat = 0;
        weekCourseStat = 0;
		dayCourseTotal = 0;
		weekRevenueTotal = 0;
		weekCourseTotal = 0;
        weekRevenueUpRemainder = 3;
        weekRevenueDownRemainder = 0;
        myweekrevenuestat = "";

		String url = GardetraDefine.getUrl(GardetraDefine.home_page_fragment);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("store", "");
		dataMap.put("startdate", "");
		NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.home_page_fragment, this);
	}

	@Override
	public void onFragmentActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

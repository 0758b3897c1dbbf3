/*
 * Shows a coach's bookings in a WeekView covering the previous, current and next month, and opens
 * a detail screen when a booking is tapped. onCreateView works out the date range and the three
 * year and month keys, and getData posts that range. The reply arrives in onConectOver, which
 * hands the records to setEvent to sort them into three per-month lists and into commomMap, keyed
 * by event id. The WeekView then pulls those lists through onMonthChange. Tapping a personal
 * booking runs getMyData and getCurrentData to set changeScheduleFlag before the detail activity
 * starts, and a 200 result from that activity, like the refresh button, clears the lists and
 * reloads.
 */
package com.gardetra.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.gardetra.club.coach.HomePageActivity;
import com.gardetra.club.coach.MineStudentCrouseActivity;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.TodayActivity;
import com.gardetra.common.utils.RotateAnimation;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.date.weekview.WeekView;
import com.date.weekview.WeekViewEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the WeekView's data source and tap handler and as the rotation animation's listener.
 * Through HomePageActivity.ActivityResultListener, its onFragmentActivityResult handles request
 * codes ANIMITIONREQUESTCODE and 1215 from activities started with
 * getActivity().startActivityForResult.
 */
public class ScheduleFragment extends SuperFragment implements WeekView.MonthChangeListener,
		WeekView.EventClickListener, WeekView.EventLongPressListener, Animation.AnimationListener,
		HomePageActivity.ActivityResultListener{

	/**
	 * Request code for TodayActivity, which is started from the title's right button and from
	 * SwapViews; onFragmentActivityResult takes no action for it.
	 */
	public static final int ANIMITIONREQUESTCODE = 0x12;
	private String startDate;
	private String endDate;
	private int cYear ,cMonth;
	/**
	 * First day of the previous month as unpadded "yyyy-M-d", e.g. "Y-5-1". It is set only in
	 * onCreateView and reused by each refresh.
	 */
	private String beforeDataStart;
	/**
	 * Last day of the next month in the same unpadded form, e.g. "Y-7-31"; the end of the range
	 * sent to the server.
	 */
	private String afterDataEnd;
	/**
	 * Year and month strings of the three months shown, without leading zeros. setEvent matches
	 * records against these pairs, and onMonthChange matches only the month parts to pick a list.
	 */
	private String eventBeforeYear;
	private String eventBeforeMonth;
	private String eventCMonth;
	private String eventCYear;
	private String eventAfterYear;
	private String eventAfterMonth;
	private int beforeMonth;
	private int afterMonth;
	private LinearLayout linearlayout;
	private View view;
	private TitleManager titleManager;
	private WeekView mWeekView;
	/**
	 * Starts as the three-day view. onConectOver switches it to seven days on the first successful
	 * load, and the check there stops the resizing from running again.
	 */
	private int mWeekViewType = TYPE_THREE_DAY_VIEW;
	private static final int TYPE_DAY_VIEW = 1;
	private static final int TYPE_THREE_DAY_VIEW = 2;
	private static final int TYPE_WEEK_VIEW = 7;
	/**
	 * Set true by startAnimationMethods and false by startAnimationMethod; onAnimationEnd opens
	 * TodayActivity only when it is false.
	 */
	private boolean typeFlag = false;
	int eventIndex = 0;
	/**
	 * Fallback returned by onMonthChange for months outside the three. Nothing in this class adds
	 * to it, so such months show no events.
	 */
	private ArrayList<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
	private boolean weekviewUpdataFlag = true;
	/**
	 * Id counters for the three month buckets. setEvent advances them and nothing resets them on
	 * reload, so ids keep growing across refreshes.
	 */
	int eventIdOne =1;
	int eventIdTwo =1;
	int eventIdThree =1;
	
	/**
	 * Events of the previous, current and next month respectively. Only onClick's refresh and a
	 * 200 result from the booking screen clear them, before calling getData, so any new reload
	 * path must clear them too or the events are added twice.
	 */
	ArrayList<WeekViewEvent> eventListOne = new ArrayList<WeekViewEvent>();
	ArrayList<WeekViewEvent> eventListTwo = new ArrayList<WeekViewEvent>();
	ArrayList<WeekViewEvent> eventListThree = new ArrayList<WeekViewEvent>();
	List<CommonDataInfo> infor ;
	/**
	 * Maps each event id to the record it came from so onEventClick can recover the booking.
	 * Entries from earlier loads stay, as nothing here removes them.
	 */
	private Map<Integer,CommonDataInfo> commomMap = new HashMap<Integer, CommonDataInfo>();
	/**
	 * Whether a personal booking starts far enough ahead, as decided by getCurrentData.
	 * onEventClick reads it right after getMyData sets it.
	 */
	boolean changeScheduleFlag = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.schedule_fragment, container, false);
		// Works out a three-month window around today. Calendar.MONTH is 0-based, hence the +1, so
		// cMonth runs from 1 to 12.
		Calendar c = Calendar.getInstance();
	    cYear = c.get(Calendar.YEAR);
	    cMonth = c.get(Calendar.MONTH) + 1;
	    // December: the window starts on November 1 of this year and ends on January 31 of next
	    // year. cYear is advanced, so afterwards it holds next year rather than the current one.
	    if ( cMonth == 12 ) {  
	    	int beforeMonth1 = 11;  
	    	beforeDataStart = cYear + "-" + beforeMonth1 + "-" + 1 ;  
	    	cYear++;
	    	afterMonth = 1;
	    	afterDataEnd = cYear + "-" + afterMonth + "-" + getLastDay(afterMonth, cYear);
	    } else if ( cMonth == 1 ) { 
	    	// January: afterDataEnd is built before cYear is decremented, so the end of February
	    	// (28 or 29) keeps the current year, while the start moves to December 1 of the
	    	// previous year.
	    	afterDataEnd = cYear + "-" + 2 + "-" + getLastDay(2, cYear);
	    	cYear--;
	    	beforeMonth = 12;
	        beforeDataStart = cYear + "-" + beforeMonth + "-" + 1 ;
	    }else{
	    	// The other months stay within one year; e.g. cMonth 6 gives beforeDataStart "Y-5-1"
	    	// and afterDataEnd "Y-7-31".
	    	beforeMonth = cMonth - 1;
	    	afterMonth = cMonth + 1;
	        beforeDataStart = cYear + "-" + beforeMonth + "-" + 1 ; 
	    	afterDataEnd = cYear + "-" + afterMonth + "-" + getLastDay(afterMonth, cYear);
	    }	
	    // The year and month keys are cut back out of the range strings, so they carry no leading
	    // zeros. setEvent must strip zeros from server dates before comparing against them.
	    eventBeforeYear =  beforeDataStart.split("-")[0];
	    eventBeforeMonth =  beforeDataStart.split("-")[1];
	   
	    // The current month is derived from the previous one: "12" rolls over to "1" of the next
	    // year, and otherwise it is one more, e.g. "5" gives "6".
	    if(eventBeforeMonth.equals("12")){
	    	eventCYear= String.valueOf(Integer.parseInt(eventBeforeYear)+1);
	    	eventCMonth = "1";
	    }else  if(eventBeforeMonth.equals("11")){
	    	eventCYear= eventBeforeYear;
	    	eventCMonth = "12";
	    } else{
	    	eventCYear= eventBeforeYear;
	    	eventCMonth = String.valueOf(Integer.parseInt(eventBeforeMonth)+1);
	    }
  	  
    	// The next month's key comes from afterDataEnd, e.g. "Y-7-31" gives "Y" and "7".
    	eventAfterYear =  afterDataEnd. split("-")[0];
    	eventAfterMonth =  afterDataEnd. split("-")[1];
    	// The first load shows no waiting dialog, though onConectOver always cancels one.
    	getData(beforeDataStart,afterDataEnd,"");
		return view;
	}


	public void restart() {
		
	}
	@Override
	public void initView() {
		// Title bar: the left slot shows only the refresh icon, with its text cleared, and the
		// right slot reads "日程". onClick handles taps on R.id.title_left_text and
		// R.id.title_right_text.
		titleManager = new TitleManager(view, "周日程", this);
		titleManager.showImageView(TitleManager.LEFT_INDEX);
		titleManager.showImageView(TitleManager.RIGHT_INDEX);
		titleManager.changeText(TitleManager.RIGHT_INDEX, "日程");
		titleManager.changeLeftImageRes(R.drawable.refresh_icon , 0);
		titleManager.changeText(TitleManager.LEFT_INDEX, "");
		// The WeekView is wired before linearlayout is looked up, and both must exist before
		// either animation method runs.
		initWeekView();
		linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
	}
	


	public void initWeekView(){
		// Scrolls to today and registers this fragment for taps, long presses and month data;
		// onMonthChange supplies the events.
		mWeekView = (WeekView) view.findViewById(R.id.weekView);
		mWeekView.goToToday();
		mWeekView.setOnEventClickListener(this);
		mWeekView.setEventLongPressListener(this);
		mWeekView.setMonthChangeListener(this);
	}
	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	

	/**
	 * Rotates linearlayout for 50 ms about a pivot taken from the screen size, and fillAfter keeps
	 * the final angle. Setting typeFlag true makes onAnimationEnd do nothing afterwards.
	 */
	private void startAnimationMethods(int startDegree, int endDegree) {
		typeFlag = true;
		float centerX = linearlayout.getWidth() / 2.0f;
		float centerY = linearlayout.getHeight() / 2.0f;
		float width = GardetraPreferenceManager.getScreenWidth(getActivity());
		float height = GardetraPreferenceManager.getScreenHeight(getActivity());
		RotateAnimation rotateAnim = new RotateAnimation(startDegree, endDegree,
				width / 2.0f, height / 2.0f, width / 2.0f, false);
		rotateAnim.setDuration(50);
		rotateAnim.setFillAfter(true);
		rotateAnim.setInterpolator(new AccelerateInterpolator());
		rotateAnim.setAnimationListener(this);
		linearlayout.startAnimation(rotateAnim);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh: shows a waiting dialog that onConectOver cancels, empties the three lists so
		// setEvent does not append duplicates, and requests the same fixed range again.
		case R.id.title_left_text:
			ProgressDialogManager.showWaiteDialog(getActivity(), "正在刷新数据...");
			eventListOne.clear();
			eventListTwo.clear();
			eventListThree.clear();
			getData(beforeDataStart,afterDataEnd,"");
			break;
		// Opens TodayActivity directly with ANIMITIONREQUESTCODE, the same launch that SwapViews
		// makes after an animation.
		case R.id.title_right_text:
			Intent intent = new Intent(getActivity(),
					TodayActivity.class);
			intent.putExtra("homepage","");
			getActivity().startActivityForResult(intent, ANIMITIONREQUESTCODE);
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the same 50 ms rotation as startAnimationMethods, but with a pivot from linearlayout's
	 * own size and typeFlag false. When it ends, onAnimationEnd posts SwapViews and TodayActivity
	 * opens.
	 */
	public void startAnimationMethod(int startDegree, int endDegree) {
		typeFlag = false;
		float centerX = linearlayout.getWidth() / 2.0f;
		float centerY = linearlayout.getHeight() / 2.0f;
		RotateAnimation rotation = new RotateAnimation(startDegree, endDegree,
				centerX / 2.0f, centerY / 2.0f, centerX / 2.0f, true);
		rotation.setDuration(50);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(this);
		linearlayout.startAnimation(rotation);
	}
	@Override
	public void initData() {
	}
	
	/**
	 * Posts the coach id and date range to the schedule_today endpoint. This fragment is passed as
	 * the callback, so the reply comes back through onConectOver, and every call in this class
	 * passes an empty status.
	 */
	public void getData(String startdate,String enddate ,String Status) {
		String url = GardetraDefine.getUrl(GardetraDefine.schedule_today);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
		dataMap.put("startdate",startdate);
		dataMap.put("enddate",enddate);
		dataMap.put("status", Status);
		NetDataDecode.loadDataPost(url, dataMap,GardetraDefine.schedule_today,this);
	}
	@Override
	public void onConectOver(NetDataDecode decode,int type) {
		// The dialog is cancelled first, whatever the outcome. On failure or a null list, the
		// event lists and the view are left as they were.
		ProgressDialogManager.cancelWaiteDialog();
			if(decode.isLoadOk()){
				infor = decode.getList();
	   			if (infor!= null) {
	   				weekviewUpdataFlag = true;
					setEvent(infor);

					// Runs once: the first successful load turns the initial three-day view into a
					// week view with a 2 dp column gap and 10 sp header and event text, converted
					// with the display metrics.
					if (mWeekViewType != TYPE_WEEK_VIEW) {
						mWeekViewType = TYPE_WEEK_VIEW;
						mWeekView.setNumberOfVisibleDays(7);
						// Lets change some dimensions to best show the
						// new layout.
						mWeekView.setColumnGap((int) TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 2,
										getResources().getDisplayMetrics()));
						mWeekView.setTextSize((int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_SP,
										10,
										getResources().getDisplayMetrics()));
						mWeekView.setEventTextSize((int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_SP,
										10,
										getResources().getDisplayMetrics()));
					}
					
					
					
					// Makes the WeekView redraw so it picks up the refilled lists through
					// onMonthChange.
					mWeekView.notifyDatasetChanged();
					
				
				
   			}
	}
			
	}
	  /**
	   * Returns the number of days in a 1-based month. For month 2 it asks
	   * GregorianCalendar.isLeapYear, giving 29 in a leap year and 28 otherwise; any month not
	   * listed as 31 or February gives 30.
	   */
	  public int getLastDay(int month, int year) {  
			GregorianCalendar gc = new GregorianCalendar();
			int day;
			if (month == 1 || month == 3 || month == 5 || month == 7  
					|| month == 8 || month == 10 || month == 12)  
				day =  31;  
				else if (month == 2) {  
				   if(gc.isLeapYear(year))  
					     day = 29;  
				   else  
					     day =  28;  
				} else  
				day =  30;  
			return day;
		}

	/**
	 * Called by the WeekView for each month it needs. Only the month number is compared, so the
	 * year is ignored. A parse failure on a key falls through to the empty events list.
	 */
	@Override
	public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

		weekviewUpdataFlag = true;
		try {
			if (newMonth == Integer.parseInt(eventBeforeMonth)){ 
				return eventListOne;
			} else if (newMonth == Integer.parseInt(eventCMonth)) {
				return 	eventListTwo;
			}else if (newMonth == Integer.parseInt(eventAfterMonth)) {
				return 	eventListThree;
			}
		} catch (Exception e) {
		}
		return events;
	}
	private String getEventTitle(Calendar time) {
		return String.format("Event of %02d:%02d %s/%d",
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
	}
	@Override
	public void onEventClick(WeekViewEvent event, RectF eventRect) {
		
			// The id is the counter value under which setEvent stored the record in commomMap; an
			// id not in the map does nothing.
			int id= (int) event.getId();
			CommonDataInfo infors = commomMap.get(id);
			if(infors!=null){
				String isgroup =  infors.getString("isgroup");
				String time =  infors.getString("time");
				Intent intent = new Intent(getActivity(),
						com.gardetra.club.coach.MineStudentCrouseActivity.class);
				// isgroup 0 is a personal booking. It passes its voucher id, and getMyData decides
				// from the booking time whether "flag" is true, or whether "consflag" is set with
				// "flag" false.
				if(Integer.parseInt(isgroup)==0){
					intent.putExtra("voucherid", infors.getString("voucherid"));
					getMyData(infors);
					if (changeScheduleFlag) {
						intent.putExtra("flag", true);
					}else{
						intent.putExtra("consflag", true);
						intent.putExtra("flag", false);
					}
				}else{
					// Group bookings always get flag false and a fixed placeholder text instead of
					// a voucher id.
					intent.putExtra("flag", false);
					intent.putExtra("voucherid", "团操课程多个订单");
				}
				// These extras are common to both kinds; "username" is filled from the record's
				// description field.
				intent.putExtra("coursename", infors.getString("coursename"));
				intent.putExtra("store", infors.getString("store"));
				intent.putExtra("price", infors.getString("price"));
				intent.putExtra("id", infors.getString("id"));
				intent.putExtra("time", time);
				intent.putExtra("date", infors.getString("date"));
				intent.putExtra("mobile", infors.getString("mobile"));
				intent.putExtra("username", infors.getString("description"));
				intent.putExtra("longtime", infors.getString("longtime"));
				intent.putExtra("memberid", infors.getString("memberid"));
				// onFragmentActivityResult watches for request code 1215, and a result code of 200
				// there triggers a reload.
				getActivity().startActivityForResult(intent,
						1215);
			}
			
	}

	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		// Only the rotation from startAnimationMethod continues here. Posting to linearlayout runs
		// SwapViews after this callback returns rather than inside it.
		if(!typeFlag){
			linearlayout.post(new SwapViews());
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Launches TodayActivity exactly as the title's right button does.
	 */
	private final class SwapViews implements Runnable {
		public void run() {
			Intent intent = new Intent(getActivity(),
					TodayActivity.class);
			intent.putExtra("homepage","");
			getActivity().startActivityForResult(intent, ANIMITIONREQUESTCODE);
		}
		
	}
	

	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		
	}


	@Override
	public void onFragmentActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results for ANIMITIONREQUESTCODE are received but ignored.
		if (requestCode == ANIMITIONREQUESTCODE) {

		} else if (requestCode == 1215) {
			// A 200 result from the booking screen repeats the refresh from onClick: the dialog,
			// the cleared lists and the same range.
			if (resultCode == 200) {
				ProgressDialogManager.showWaiteDialog(getActivity(), "正在刷新数据...");
				eventListOne.clear();
				eventListTwo.clear();
				eventListThree.clear();
				getData(beforeDataStart,afterDataEnd,"");

				
			}

		}
	
	}
	
	/**
	 * Turns server records into WeekView events. Records with status "4" are skipped. The rest are
	 * split into parts from "date" (on "-") and "time" (on ":") and put into the bucket whose year
	 * and month keys match. Records outside the three months, or with isgroup other than "0" or
	 * "1", produce no event.
	 */
	public void setEvent(List<CommonDataInfo> infor){
		for (int j = 0; j < infor.size(); j++) {
			CommonDataInfo common = infor.get(j);
			String myStatus = common.getString("status");
			if(!myStatus.equals("4")){
				String date = common.getString("date");
				String time = common.getString("time");
					String[] dateStr = date.split("-");
					String[] timeStr = time.split(":");
					String years = dateStr[0];
					String months =dateStr[1];
					String days =dateStr[2];
					String hours =timeStr[0];
					String minites =timeStr[1];
					String year =years;
					String month = months;
					// Month keys are unpadded, so a month such as "03" becomes "3" here; without
					// this it would never equal eventBeforeMonth or the other keys.
					if(Integer.parseInt(months)<10){
						if(months.contains("0")){
							month = months.substring(1, months.length());
						}
					}
					String day = days;
					if(Integer.parseInt(days)<10){
						if(days.contains("0")){
							day =  days.substring(1, months.length());
						}
					}
					String hour =  hours;
					if(Integer.parseInt(hours)<10){
						if(days.contains("0")){
							hour =  hours.substring(1, hours.length());
						}
					}
					String minite =minites;
					if(Integer.parseInt(minites)<10){
						if(minites.contains("0")){
							minite =  minites.substring(1, hours.length());
						}
					}
					// Previous-month bucket: eventIdOne grows by 3 per event, so starting from 1
					// it goes 4, 7, 10.
					if(year.equals(eventBeforeYear) && month.equals(eventBeforeMonth)){
						CommonDataInfo commons = infor.get(j);
						
						eventIdOne += 3;
						// Each event runs from minute 0 to minute 56 of the record's hour on its
						// day, and the record's own minute is not used. The other two buckets
						// repeat this with their own list and counter.
						Calendar startTime = Calendar.getInstance();
						startTime.set(Calendar.YEAR, Integer.parseInt(year));
						startTime.set(Calendar.MONTH, Integer.parseInt(month)-1);
						startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						startTime.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(hour));
						startTime.set(Calendar.MINUTE, 0);
						Calendar endTime = (Calendar) startTime.clone();
						Calendar endTime1 = Calendar.getInstance();
						endTime1.set(Calendar.YEAR, Integer.parseInt(year));
						endTime1.set(Calendar.MONTH, Integer.parseInt(month)-1);
						endTime1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						endTime1.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(hour));
						endTime1.set(Calendar.MINUTE, 56);
						
						String isgroup = commons.getString("isgroup");
						String name;
						// A personal booking (isgroup "0") takes its description as the title.
						// Group bookings treat description as the booked count against
						// maxmemebernum: equal gives "团操已满", "0" gives "团操0/" plus the maximum,
						// and otherwise the title reads like "团操3/10".
						if(isgroup.equals("0")){
							name= commons.getString("description");
							WeekViewEvent event = new WeekViewEvent(eventIdOne,
									name, startTime, endTime1);
							// The record is stored under the same id as the event so onEventClick
							// can find it.
							commomMap.put(eventIdOne, commons);
						
							setCNColor(common.getString("color"), event);
							eventListOne.add(event);
							
						}else if(isgroup.equals("1")){
							String description = commons.getString("description");
							String maxmemebernum= commons.getString("maxmemebernum");
							if(description.equals(maxmemebernum)){
								name ="团操已满";
								WeekViewEvent event = new WeekViewEvent(eventIdOne,
										name, startTime, endTime1);
								commomMap.put(eventIdOne, commons);
								setCNColor(commons.getString("color"), event);
								eventListOne.add(event);
							}else if(description.equals("0")){
								name = "团操0/"+maxmemebernum;
								WeekViewEvent event = new WeekViewEvent(eventIdOne,
										name, startTime, endTime1);
								commomMap.put(eventIdOne, commons);
								setCNColor(common.getString("color"), event);
								eventListOne.add(event);
							}else{
								name = "团操"+commons.getString("description") +"/"+maxmemebernum;
								WeekViewEvent event = new WeekViewEvent(eventIdOne,
										name, startTime, endTime1);
								commomMap.put(eventIdOne, commons);
								setCNColor(common.getString("color"), event);
								eventListOne.add(event);
							}
						}
					}else if(year.equals(eventCYear) && month.equals(eventCMonth)){
						CommonDataInfo commons = infor.get(j);
						// Current-month ids add the current eventIdOne; e.g. with eventIdOne at 7,
						// the first becomes 1 + 7 + 3 = 11, then 11 + 7 + 3 = 21 if no
						// previous-month record comes between.
						eventIdTwo = eventIdTwo +eventIdOne + 3;
						Calendar startTime = Calendar.getInstance();
						startTime.set(Calendar.YEAR, Integer.parseInt(year));
						startTime.set(Calendar.MONTH, Integer.parseInt(month)-1);
						startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						startTime.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(hour));
						startTime.set(Calendar.MINUTE, 0);
						Calendar endTime = (Calendar) startTime.clone();
						Calendar endTime1 = Calendar.getInstance();
						endTime1.set(Calendar.YEAR, Integer.parseInt(year));
						endTime1.set(Calendar.MONTH, Integer.parseInt(month)-1);
						endTime1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						endTime1.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(hour));
						endTime1.set(Calendar.MINUTE, 56);
						String isgroup = commons.getString("isgroup");
						String name;
						if(isgroup.equals("0")){
							name= commons.getString("description");
							WeekViewEvent event = new WeekViewEvent(eventIdTwo,
									name, startTime, endTime1);
							commomMap.put(eventIdTwo, commons);
							setCNColor(commons.getString("color"), event);
							eventListTwo.add(event);
						}else if(isgroup.equals("1")){
							String description = commons.getString("description");
							String maxmemebernum= commons.getString("maxmemebernum");
							if(description.equals(maxmemebernum)){
								name ="团操已满";
								WeekViewEvent event = new WeekViewEvent(eventIdTwo,
										name, startTime, endTime1);
								commomMap.put(eventIdTwo, commons);
								setCNColor(common.getString("color"), event);
								eventListTwo.add(event);
							}else if(description.equals("0")){
								name = "团操0/"+maxmemebernum;
								WeekViewEvent event = new WeekViewEvent(eventIdTwo,
										name, startTime, endTime1);
								commomMap.put(eventIdTwo, commons);
								setCNColor(common.getString("color"), event);
								eventListTwo.add(event);
							}else{
								name = "团操"+commons.getString("description") +"/"+maxmemebernum;
								WeekViewEvent event = new WeekViewEvent(eventIdTwo,
										name, startTime, endTime1);
								commomMap.put(eventIdTwo, commons);
								setCNColor(common.getString("color"), event);
								eventListTwo.add(event);
							}
						}
						
					}else if(year.equals(eventAfterYear) && month.equals(eventAfterMonth)){
						CommonDataInfo commons = infor.get(j);
						// Next-month ids add both other counters; e.g. with eventIdOne 7 and
						// eventIdTwo 11, the initial 1 becomes 1 + 11 + 7 + 3 = 22.
						eventIdThree = eventIdThree+eventIdTwo +eventIdOne + 3;
						Calendar startTime = Calendar.getInstance();
						startTime.set(Calendar.YEAR, Integer.parseInt(year));
						startTime.set(Calendar.MONTH, Integer.parseInt(month)-1);
						startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						startTime.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(hour));
						startTime.set(Calendar.MINUTE, 0);
						Calendar endTime = (Calendar) startTime.clone();
						Calendar endTime1 = Calendar.getInstance();
						endTime1.set(Calendar.YEAR, Integer.parseInt(year));
						endTime1.set(Calendar.MONTH, Integer.parseInt(month)-1);
						endTime1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
						endTime1.set(Calendar.HOUR_OF_DAY,  Integer.parseInt(hour));
						endTime1.set(Calendar.MINUTE, 56);
						String isgroup = commons.getString("isgroup");
						String name;
						if(isgroup.equals("0")){
							name= commons.getString("description");
							WeekViewEvent event = new WeekViewEvent(eventIdThree,
								 	 name, startTime, endTime1);
								commomMap.put(eventIdThree, commons);
								setCNColor(commons.getString("color"), event);
								eventListThree.add(event);
						}else if(isgroup.equals("1")){
							String description = commons.getString("description");
							String maxmemebernum= commons.getString("maxmemebernum");
							if(description.equals(maxmemebernum)){
								name ="团操已满";
								WeekViewEvent event = new WeekViewEvent(eventIdThree,
										name, startTime, endTime1);
								commomMap.put(eventIdThree, commons);
								setCNColor(common.getString("color"), event);
								eventListThree.add(event);
							}else if(description.equals("0")){
								name = "团操0/"+maxmemebernum;
								WeekViewEvent event = new WeekViewEvent(eventIdThree,
										name, startTime, endTime1);
								commomMap.put(eventIdThree, commons);
								setCNColor(common.getString("color"), event);
								eventListThree.add(event);
							}else{
								name = "团操"+commons.getString("description") +"/"+maxmemebernum;
								WeekViewEvent event = new WeekViewEvent(eventIdThree,
										name, startTime, endTime1);
								commomMap.put(eventIdThree, commons);
								setCNColor(common.getString("color"), event);
								eventListThree.add(event);
							}
						}
						
					}
			}
			
		}
		
	}
	/**
	 * Parses "color" as comma-separated decimal red, green and blue, e.g. "255,128,0", into an
	 * opaque color for the event. The string must hold at least three integers.
	 */
	public void setCNColor(String color,WeekViewEvent event){
		String[] colorByte = color.split(",");
		int mycolor = Color.rgb(Integer.parseInt(colorByte[0]),
				Integer.parseInt(colorByte[1]),
				Integer.parseInt(colorByte[2]));
		event.setColor(mycolor);
	}
	/**
	 * This sets changeScheduleFlag by comparing the given schedule time with the device clock. A
	 * later year, month or day sets it true. An earlier one sets it false. On the same day it
	 * depends on the hour difference against 6, using >= when the schedule minute is at or past
	 * the current minute and > otherwise.
	 */
	public void getCurrentData(String myyear ,String mymonth , String myday , String myhour , String myminite){

		 // Takes today's date and time from the device clock in the default time zone and splits
		 // them the same way getMyData splits the booking.
		 SimpleDateFormat   formatterDate   =   new   SimpleDateFormat   ("yyyy-MM-dd");       
		 Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
		 SimpleDateFormat   formatterTime   =   new   SimpleDateFormat   ("HH:mm");       
		 Date curTime =  new Date(System.currentTimeMillis());//获取当前时间       
		 
		 String  date    =    formatterDate.format(curDate);  
		 String  time    =    formatterTime.format(curTime);  
		 
		 String[] dateStr = date.split("-");
		 String[] timeStr = time.split(":");
		 String years = dateStr[0];
		 String months = dateStr[1];
		 String days = dateStr[2];
		 String hours =timeStr[0];
		 String minites =timeStr[1];
		 
		String year =years;
		String month=months;
		if(Integer.parseInt(months)<10){
			if(months.contains("0")){
				month = months.substring(1, months.length());
			}
		}
		String day=days;
		if(Integer.parseInt(days)<10){
			if(days.contains("0")){
				day = days.substring(1, months.length());
			}
		}
		String hour=hours;
		if(Integer.parseInt(hours)<10){
			if(days.contains("0")){
				hour = hours.substring(1, hours.length());
			}
		}
		String minite = minites;
		if(Integer.parseInt(minites)<10){
			if(minites.contains("0")){
				minite = minites.substring(1, hours.length());
			}
		}
		 // Compares the values as integers from the year down to the day, so leading zeros on
		 // either side do not matter, and only an equal day reaches the hour-and-minute test.
		 if(Integer.parseInt(myyear)>Integer.parseInt(year)){
			 changeScheduleFlag = true;
		 }else if(Integer.parseInt(myyear)==Integer.parseInt(year)){
			 if(Integer.parseInt(mymonth)>Integer.parseInt(month)){
				 changeScheduleFlag = true;
			 }else if(Integer.parseInt(mymonth)==Integer.parseInt(month)){
				 if(Integer.parseInt(myday)>Integer.parseInt(day)){
					 changeScheduleFlag = true;
				 }else if(Integer.parseInt(myday)==Integer.parseInt(day)){
					 // Example: the clock reads 10:30 and the schedule is 16:00 on the same day.
					 // The minute 0 is less than 30 and the hour difference is 6, so the flag is
					 // false: the schedule is 5 h 30 min away.
					 if(Integer.parseInt(myminite)>=Integer.parseInt(minite)){
						 if(Integer.parseInt(myhour)-Integer.parseInt(hour)>=6){
							 changeScheduleFlag = true;
						 }else{
							 changeScheduleFlag = false;
						 }
					 }else{
						 if(Integer.parseInt(myhour)-Integer.parseInt(hour)>6){
							 changeScheduleFlag = true;
						 }else{
							 changeScheduleFlag = false;
						 }
					 }
				 }else{
					 changeScheduleFlag = false;
				 }
			 }else{
				 changeScheduleFlag = false;
			 }
		 }else{
			 changeScheduleFlag = false;
		 }
	}
	/**
	 * Splits a record's "date" on "-" and its "time" on ":" and hands the parts to getCurrentData,
	 * whose only output is changeScheduleFlag.
	 */
	public void getMyData(CommonDataInfo common){
			String date = common.getString("date");
			String time = common.getString("time");
				String[] dateStr = date.split("-");
				String[] timeStr = time.split(":");
				String years = dateStr[0];
				String months =dateStr[1];
				String days =dateStr[2];
				String hours =timeStr[0];
				String minites =timeStr[1];
				String year =years;
				String month = months;
				if(Integer.parseInt(months)<10){
					if(months.contains("0")){
						month = months.substring(1, months.length());
					}
				}
				String day = days;
				if(Integer.parseInt(days)<10){
					if(days.contains("0")){
						day =  days.substring(1, months.length());
					}
				}
				String hour =  hours;
				if(Integer.parseInt(hours)<10){
					if(days.contains("0")){
						hour =  hours.substring(1, hours.length());
					}
				}
				String minite =minites;
				if(Integer.parseInt(minites)<10){
					if(minites.contains("0")){
						minite =  minites.substring(1, hours.length());
					}
				}
				getCurrentData(year,month,day,hour,minite);
			}
		

		@Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        if (savedInstanceState != null
	                && savedInstanceState.getBoolean("isConflict", false)) {
	        }
	    }

	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Casts the host to HomePageActivity, so this fragment must live in that activity. The
	        // conflict state takes precedence over the account-removed state, and at most one of
	        // them is written.
	        if (((HomePageActivity)getActivity()).isConflict) {
	            outState.putBoolean("isConflict", true);
	        } else if (((HomePageActivity)getActivity()).getCurrentAccountRemoved()) {
	            outState.putBoolean("account_removed", true);
	        }
	    }
}

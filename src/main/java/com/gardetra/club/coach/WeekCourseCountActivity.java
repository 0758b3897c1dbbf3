/*
 * Shows a coach's schedule in a week calendar that covers the previous, current and next month.
 * initView works out that three-month window from today, keeps the year and month strings of each
 * month, and requests the schedule through getData. onConectOver passes the returned records to
 * setEvent, which turns each into a WeekViewEvent, files it in one of three per-month lists and
 * keys the record into commomMap by a running id; it then switches the view to seven days.
 * onMonthChange hands the calendar the list for the month it asks for. Tapping an event looks up
 * its record, checks through getMyData and getCurrentData how far ahead a one-to-one course
 * starts, and opens a detail screen; the refresh icon or a result of 200 clears the lists and
 * reloads.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.gardetra.data.CommonDataInfo;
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
 * Registers itself as the calendar's month, click and long-press listener, so WeekView pulls
 * events through onMonthChange and reports taps through onEventClick.
 */
public class WeekCourseCountActivity extends SuperActivity implements WeekView.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EventLongPressListener {

    private TitleManager titleManager;
    private LinearLayout linearlayout;
    private WeekView mWeekView;
    /**
     * Values for mWeekViewType, equal to the number of days the WeekView shows.
     */
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 7;
    private String startDate;
    private String endDate;
    /**
     * Starts as the three-day type, so the first successful load in onConectOver always switches
     * the view to seven days and resizes it.
     */
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;
    /**
     * cYear and the two neighbour months are set only in initView; in the December and January
     * branches cYear is moved to the year of the neighbouring month.
     */
    private int cYear, cMonth, beforeMonth, afterMonth;
    /**
     * Year and month strings of the three months in the window, written without leading zeros
     * because they are built from ints; setEvent and onMonthChange match against them.
     */
    private String beforeDataStart, afterDataEnd, eventBeforeYear, eventBeforeMonth, eventCYear, eventCMonth, eventAfterYear, eventAfterMonth;
    private boolean typeFlag = false;
    int j = 0;
    /**
     * Returned by onMonthChange for any month outside the window; nothing in this class adds to
     * it.
     */
    private ArrayList<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
    private boolean weekviewUpdataFlag = false;
    /**
     * Running event ids for the before, current and after month lists; they grow on every record
     * and are never reset, even on refresh. For example, a first before-month record gets k=4,
     * then a current-month record gets m=1+4+3=8, then an after-month record gets n=1+8+4+3=16.
     */
    int k = 1, m = 1, n = 1;
    /**
     * Event lists for the before, current and after month; setEvent only appends to them, so each
     * reload clears them first.
     */
    ArrayList<WeekViewEvent> eventListOne = new ArrayList<WeekViewEvent>();
    ArrayList<WeekViewEvent> eventListTwo = new ArrayList<WeekViewEvent>();
    ArrayList<WeekViewEvent> eventListThree = new ArrayList<WeekViewEvent>();
    List<CommonDataInfo> infor;
    /**
     * Maps an event id to its server record so that onEventClick can rebuild the details of a
     * tapped event; entries are overwritten or added, never removed.
     */
    private Map<Integer, CommonDataInfo> commomMap = new HashMap<Integer, CommonDataInfo>();
    /**
     * Result of getCurrentData, read by onEventClick directly after getMyData has set it.
     */
    boolean changeScheduleFlag = false;
    public final static int ANIMITIONREQUESTCODE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_fragment);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initView() {
        titleManager = new TitleManager(this, "", this);
        titleManager.showRightImageView(TitleManager.RIGHT_INDEX);
        titleManager.changeRightImageRes(R.drawable.refresh_icon);
        titleManager.changeText(TitleManager.LEFT_INDEX, "周日程");
        // The WeekView has to be found and wired before getData is called below, because the
        // response handler changes and refreshes it.
        initWeekView();

        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);

        // Calendar.MONTH is zero-based, so 1 is added to get a month number from 1 to 12.
        Calendar calendar = Calendar.getInstance();
        cYear = calendar.get(Calendar.YEAR);
        cMonth = calendar.get(Calendar.MONTH) + 1;
        // In December the window runs from November 1 of this year to the last day of January of
        // the next year; cYear is moved to the next year before the end string is built.
        if (cMonth == 12) {
            beforeDataStart = cYear + "-" + 11 + "-" + 1;
            cYear++;
            afterMonth = 1;
            afterDataEnd = cYear + "-" + afterMonth + "-" + getLastDay(afterMonth, cYear);
        } else if (cMonth == 1) {
            afterDataEnd = cYear + "-" + 2 + "-" + getLastDay(2, cYear);
            cYear--;
            beforeMonth = 12;
            beforeDataStart = cYear + "-" + beforeMonth + "-" + 1;
        } else {
            beforeMonth = (cMonth - 1);
            afterMonth = (cMonth + 1);
            beforeDataStart = cYear + "-" + beforeMonth + "-" + 1;
            afterDataEnd = cYear + "-" + afterMonth + "-" + getLastDay(afterMonth, cYear);
        }
        // The month that follows the before-month is derived from the start string: 12 rolls over
        // to January of the next year, 11 gives 12, and any other month adds one. For example, a
        // start of "2025-4-1" gives "2025" and "5".
        eventBeforeYear = beforeDataStart.split("-")[0];
        eventBeforeMonth = beforeDataStart.split("-")[1];
        if (eventBeforeMonth.equals("12")) {
            eventCYear = String.valueOf(Integer.parseInt(eventBeforeYear) + 1);
            eventCMonth = "1";
        } else if (eventBeforeMonth.equals("11")) {
            eventCYear = eventBeforeYear;
            eventCMonth = "12";
        } else {
            eventCYear = eventBeforeYear;
            eventCMonth = String.valueOf((Integer.parseInt(eventBeforeMonth) + 1));
        }
        // The after-month comes straight from the end string, whose month part has no leading
        // zero.
        eventAfterYear = afterDataEnd.split("-")[0];
        eventAfterMonth = afterDataEnd.split("-")[1];

        // An empty status is sent; the same window and status are reused on every refresh.
        getData(beforeDataStart, afterDataEnd, "");
        System.out.println("aaaaaaaaaaeventBeforeYear:" + eventBeforeYear);
        System.out.println("aaaaaaaaaaeventBeforeMonth:" + eventBeforeMonth);
        System.out.println("aaaaaaaaaaeventCYear:" + eventCYear);
        System.out.println("aaaaaaaaaaeventCMonth:" + eventCMonth);
        System.out.println("aaaaaaaaaaeventAfterYear:" + eventAfterYear);
        System.out.println("aaaaaaaaaaeventAfterMonth:" + eventAfterMonth);
        System.out.println("aaaaaaaaaaeventbeforeDataStart:" + beforeDataStart);
        System.out.println("aaaaaaaaaaeventafterDataEnd:" + afterDataEnd);
    }

    @Override
    public void initTitle() {
    }

    public void initWeekView() {
        // Get a reference for the week view in the layout.
        mWeekView = (WeekView) findViewById(R.id.weekView);
        // Scrolls to today before the listeners are set; the calendar pulls events later through
        // onMonthChange.
        mWeekView.goToToday();
        mWeekView.setOnEventClickListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setMonthChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                this.finish();
                break;
            case R.id.right_image:
                // The three lists are cleared before reloading, because setEvent appends and would
                // otherwise show every event twice.
                ProgressDialogManager.showWaiteDialog(this, "正在刷新数据...");
                eventListOne.clear();
                eventListTwo.clear();
                eventListThree.clear();
                getData(beforeDataStart, afterDataEnd, "");
                break;
        }
    }

    public void getData(String startdate, String enddate, String status) {
        // Posts the coach's user id and the date range; the same request type is passed so the
        // response can be told apart in onConectOver.
        String url = GardetraDefine.getUrl(GardetraDefine.schedule_today);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        dataMap.put("startdate", startdate);
        dataMap.put("enddate", enddate);
        dataMap.put("status", status);
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_today, this);
    }

    @Override
    public void onConectOver(NetDataDecode decode, int type) {
        // The waiting dialog is dismissed first, whether or not the load worked.
        ProgressDialogManager.cancelWaiteDialog();
        if (decode.isLoadOk()) {
            infor = decode.getList();
            // A failed load or a null list leaves the calendar as it was.
            if (infor == null) {

            } else {
                weekviewUpdataFlag = true;
                setEvent(infor);
                // The seven-day switch happens only once; later loads skip the resizing. The gap
                // and text sizes are converted from dp and sp to pixels for this screen.
                if (mWeekViewType != TYPE_WEEK_VIEW) {
                    mWeekViewType = TYPE_WEEK_VIEW;
                    mWeekView.setNumberOfVisibleDays(7);

                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                                    .getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            10, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                }
                // Makes the WeekView ask onMonthChange again, so it picks up the lists that
                // setEvent just filled.
                mWeekView.notifyDatasetChanged();
            }
        }
    }

    /**
     * Returns the number of days in a month given 1 to 12; any value outside that range falls
     * through to 30.
     */
    public int getLastDay(int month, int year) {
        GregorianCalendar gc = new GregorianCalendar();
        int lastDay = 0;

        if (month == 1 || month == 3 || month == 5 || month == 7
                || month == 8 || month == 10 || month == 12) {
            lastDay = 31;
        } else if (month == 2) {
            // GregorianCalendar.isLeapYear applies the Gregorian leap rules, giving 29 or 28 for
            // February.
            if (gc.isLeapYear(year)) {
                lastDay = 29;
            } else {
                lastDay = 28;
            }
        } else {
            lastDay = 30;
        }
        return lastDay;
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        weekviewUpdataFlag = true;
        try {


            // Only the month number is compared and the year is ignored, checking before, then
            // current, then after. A parse failure, such as the strings still being null before
            // initView runs, is swallowed and returns the empty list.
            if (newMonth == Integer.parseInt(eventBeforeMonth)) {

                return eventListOne;
            } else if (newMonth == Integer.parseInt(eventCMonth)) {
                return eventListTwo;
            } else if (newMonth == Integer.parseInt(eventAfterMonth)) {
                return eventListThree;
            }
        } catch (Exception e) {

        }
        return events;
    }

    private String getEventTitle(Calendar time) {
        // Builds a label with a zero-padded hour and minute followed by a 1-based month and the
        // day of the month.
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Event ids come from k, m or n, which fit in int, so the cast recovers the Integer key
        // used in commomMap.
        int id = (int) event.getId();
        CommonDataInfo record = commomMap.get(id);
        if (record != null) {
            String isgroup = record.getString("isgroup");
            String time = record.getString("time");
            Intent intent = new Intent(WeekCourseCountActivity.this, MineStudentCrouseActivity.class);
            // isgroup 0 marks a one-to-one course; any other number is treated as a group course.
            // Integer.parseInt throws if the field is not numeric.
            if (Integer.parseInt(isgroup) == 0) {
                intent.putExtra("voucherid", record.getString("voucherid"));
                // getMyData must run before changeScheduleFlag is read, since it recomputes the
                // flag for this record's date and time.
                getMyData(record);
                if (changeScheduleFlag) {
                    intent.putExtra("flag", true);
                } else {
                    intent.putExtra("flag", false);
                    intent.putExtra("consflag", true);
                }
            } else {
                // Group courses always open with the flag false and a fixed voucherid text instead
                // of a real voucher.
                intent.putExtra("flag", false);
                intent.putExtra("voucherid", "团操课程多个订单");
            }

            intent.putExtra("coursename", record.getString("coursename"));
            intent.putExtra("store", record.getString("store"));
            intent.putExtra("price", record.getString("price"));
            intent.putExtra("id", record.getString("id"));
            intent.putExtra("time", time);
            intent.putExtra("date", record.getString("date"));
            intent.putExtra("mobile", record.getString("mobile"));
            intent.putExtra("username", record.getString("description"));
            intent.putExtra("longtime", record.getString("longtime"));
            intent.putExtra("memberid", record.getString("memberid"));
            // Request code 1215 is what onActivityResult matches to trigger a reload.
            startActivityForResult(intent, 1215);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 from the detail screen reloads; any other result leaves the
        // calendar unchanged.
        if (requestCode == 1215 && resultCode == 200) {
            ProgressDialogManager.showWaiteDialog(this, "正在刷新数据...");
            eventListOne.clear();
            eventListTwo.clear();
            eventListThree.clear();
            getData(beforeDataStart, afterDataEnd, "");
        }
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    public void setEvent(List<CommonDataInfo> infor) {

        // Records with status "4" are skipped. Records whose year and month match none of the
        // three window months are dropped without an event.
        for (int j = 0; j < infor.size(); j++) {
            CommonDataInfo common = infor.get(j);
            String myStatus = common.getString("status");
            if (myStatus.equals("4")) {

            } else {
                String date = common.getString("date");
                String time = common.getString("time");

                // Expects date as year-month-day and time as hour:minute, both split on their
                // separator; a missing part throws an index error.
                String[] dateStr = date.split("-");
                String[] timeStr = time.split(":");
                String years = dateStr[0];
                String months = dateStr[1];
                String days = dateStr[2];
                String hours = timeStr[0];
                String minites = timeStr[1];
                String year = years;
                String month = months;
                String day = days;
                String hour = hours;
                String minite = minites;

                // A single leading zero is stripped so that a month such as "03" becomes "3" and
                // can equal the unpadded month strings set in initView. The year is compared as it
                // stands.
                if (Integer.parseInt(months) < 10) {
                    if (months.contains("0")) {
                        month = months.substring(1, months.length());
                    } else {
                        month = months;
                    }
                } else {
                    month = months;
                }
                if (Integer.parseInt(days) < 10) {
                    if (days.contains("0")) {
                        day = days.substring(1, months.length());
                    } else {
                        day = days;
                    }
                } else {
                    day = days;
                }
                if (Integer.parseInt(hours) < 10) {
                    if (days.contains("0")) {
                        hour = hours.substring(1, hours.length());
                    } else {
                        hour = hours;
                    }
                } else {
                    hour = hours;
                }
                if (Integer.parseInt(minites) < 10) {
                    if (minites.contains("0")) {
                        minite = minites.substring(1, hours.length());
                    } else {
                        minite = minites;
                    }
                } else {
                    minite = minites;
                }

                // The three branches below differ only in the id counter and the target list. In
                // each, common and commons are the same record object, so reading color from
                // either gives the same value.
                if (year.equals(eventBeforeYear) && month.equals(eventBeforeMonth)) {
                    CommonDataInfo commons = infor.get(j);
                    // The id is advanced before the event is built, so the first before-month
                    // event gets id 4.
                    k = k + 3;
                    Calendar startTime = Calendar.getInstance();
                    startTime.set(Calendar.YEAR, Integer.parseInt(year));
                    startTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                    startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                    startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    // Every event is drawn from the start of its hour to minute 56 of that hour;
                    // the record's minute does not move the block.
                    startTime.set(Calendar.MINUTE, 0);
                    Calendar calendar = (Calendar) startTime.clone();

                    Calendar endTime = Calendar.getInstance();
                    endTime.set(Calendar.YEAR, Integer.parseInt(year));
                    endTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                    endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    endTime.set(Calendar.MINUTE, 56);

                    String name = null;
                    WeekViewEvent event;
                    String isgroup = commons.getString("isgroup");
                    // One-to-one courses are titled with the description. Group courses are titled
                    // full when the description equals the maximum member count, otherwise with
                    // the count over the maximum; for example, "3" with a maximum of "10" gives
                    // 团操3/10. Any isgroup other than "0" or "1" adds no event, though the id is
                    // still used up.
                    if (isgroup.equals("0")) {
                        name = commons.getString("description");
                        event = new WeekViewEvent(k, name, startTime, endTime);
                        commomMap.put(k, commons);
                        setCNColor(common.getString("color"), event);
                        eventListOne.add(event);
                    } else if (isgroup.equals("1")) {
                        String description = commons.getString("description");
                        String maxmemebernum = commons.getString("maxmemebernum");
                        if (description.equals(maxmemebernum)) {
                            name = "团操已满";
                            event = new WeekViewEvent(k, name, startTime, endTime);
                            commomMap.put(k, commons);
                            setCNColor(commons.getString("color"), event);
                            eventListOne.add(event);
                        } else {
                            if (description.equals("0")) {
                                name = "团操" + "0" + "/" + maxmemebernum;
                                event = new WeekViewEvent(k, name, startTime, endTime);
                                commomMap.put(k, commons);
                                setCNColor(common.getString("color"), event);
                                eventListOne.add(event);
                            } else {
                                name = "团操" + commons.getString("description") + "/" + maxmemebernum;
                                event = new WeekViewEvent(k, name, startTime, endTime);
                                commomMap.put(k, commons);
                                setCNColor(common.getString("color"), event);
                                eventListOne.add(event);
                            }
                        }
                    }
                } else if (year.equals(eventCYear) && month.equals(eventCMonth)) {
                    CommonDataInfo commons = infor.get(j);
                    // The current-month id also adds k, so with k=4 and m=1 the first
                    // current-month event gets 8.
                    m = m + k + 3;
                    Calendar startTime = Calendar.getInstance();
                    startTime.set(Calendar.YEAR, Integer.parseInt(year));
                    startTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                    startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                    startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    startTime.set(Calendar.MINUTE, 0);
                    Calendar calendar = (Calendar) startTime.clone();

                    Calendar endTime = Calendar.getInstance();
                    endTime.set(Calendar.YEAR, Integer.parseInt(year));
                    endTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                    endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    endTime.set(Calendar.MINUTE, 56);

                    String name = null;
                    WeekViewEvent event;
                    String isgroup = commons.getString("isgroup");
                    if (isgroup.equals("0")) {
                        name = commons.getString("description");
                        event = new WeekViewEvent(m, name, startTime, endTime);
                        commomMap.put(m, commons);
                        setCNColor(commons.getString("color"), event);
                        eventListTwo.add(event);
                    } else if (isgroup.equals("1")) {
                        String description = commons.getString("description");
                        String maxmemebernum = commons.getString("maxmemebernum");
                        if (description.equals(maxmemebernum)) {
                            name = "团操已满";
                            event = new WeekViewEvent(m, name, startTime, endTime);
                            commomMap.put(m, commons);
                            setCNColor(common.getString("color"), event);
                            eventListTwo.add(event);
                        } else {
                            if (description.equals("0")) {
                                name = "团操" + "0" + "/" + maxmemebernum;
                                event = new WeekViewEvent(m, name, startTime, endTime);
                                commomMap.put(m, commons);
                                setCNColor(common.getString("color"), event);
                                eventListTwo.add(event);
                            } else {
                                name = "团操" + commons.getString("description") + "/" + maxmemebernum;
                                event = new WeekViewEvent(m, name, startTime, endTime);
                                commomMap.put(m, commons);
                                setCNColor(common.getString("color"), event);
                                eventListTwo.add(event);
                            }
                        }
                    }
                } else if (year.equals(eventAfterYear) && month.equals(eventAfterMonth)) {
                    CommonDataInfo commons = infor.get(j);
                    // The after-month id adds both other counters, for example 1+8+4+3=16.
                    n = n + m + k + 3;
                    Calendar startTime = Calendar.getInstance();
                    startTime.set(Calendar.YEAR, Integer.parseInt(year));
                    startTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                    startTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                    startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    startTime.set(Calendar.MINUTE, 0);
                    Calendar calendar = (Calendar) startTime.clone();

                    Calendar endTime = Calendar.getInstance();
                    endTime.set(Calendar.YEAR, Integer.parseInt(year));
                    endTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                    endTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    endTime.set(Calendar.MINUTE, 56);

                    String name = null;
                    WeekViewEvent event;
                    String isgroup = commons.getString("isgroup");
                    if (isgroup.equals("0")) {
                        name = commons.getString("description");
                        event = new WeekViewEvent(n, name, startTime, endTime);
                        commomMap.put(n, commons);
                        setCNColor(commons.getString("color"), event);
                        eventListThree.add(event);
                    } else if (isgroup.equals("1")) {
                        String description = commons.getString("description");
                        String maxmemebernum = commons.getString("maxmemebernum");
                        if (description.equals(maxmemebernum)) {
                            name = "团操已满";
                            event = new WeekViewEvent(n, name, startTime, endTime);
                            commomMap.put(n, commons);
                            setCNColor(common.getString("color"), event);
                            eventListThree.add(event);
                        } else {
                            if (description.equals("0")) {
                                name = "团操" + "0" + "/" + maxmemebernum;
                                event = new WeekViewEvent(n, name, startTime, endTime);
                                commomMap.put(n, commons);
                                setCNColor(common.getString("color"), event);
                                eventListThree.add(event);
                            } else {
                                name = "团操" + commons.getString("description") + "/" + maxmemebernum;
                                event = new WeekViewEvent(n, name, startTime, endTime);
                                commomMap.put(n, commons);
                                setCNColor(common.getString("color"), event);
                                eventListThree.add(event);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setCNColor(String color, WeekViewEvent event) {
        // Expects color as three comma-separated decimal numbers for red, green and blue, such as
        // "255,128,0"; fewer parts or non-numeric parts throw.
        String[] colorByte = color.split(",");
        event.setColor(Color.rgb(Integer.parseInt(colorByte[0]), Integer.parseInt(colorByte[1]),
                Integer.parseInt((colorByte[2]))));
    }

    public void getCurrentData(String myyear, String mymonth, String myday, String myhour, String myminite) {

        // The current date and time are formatted with zero-padded fields, so the split below
        // always yields two-digit month, day, hour and minute parts.
        SimpleDateFormat formatterData = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
        Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
        String data = formatterData.format(curDate);
        String time = formatterTime.format(curTime);

        String[] dateStr = data.split("-");
        String[] timeStr = time.split(":");

        String years = dateStr[0];
        String months = dateStr[1];
        String days = dateStr[2];
        String hours = timeStr[0];
        String minites = timeStr[1];

        String year = years;
        String month = months;
        String day = days;
        String hour = hours;
        String minite = minites;

        // Leading zeros are stripped the same way as in setEvent; the values are only compared
        // after Integer.parseInt, which also accepts the padded form.
        if (Integer.parseInt(months) < 10) {
            if (months.contains("0")) {
                month = months.substring(1, months.length());
            } else {
                month = months;
            }
        } else {
            month = months;
        }
        if (Integer.parseInt(days) < 10) {
            if (days.contains("0")) {
                day = days.substring(1, months.length());
            } else {
                day = days;
            }
        } else {
            day = days;
        }
        if (Integer.parseInt(hours) < 10) {
            if (days.contains("0")) {
                hour = hours.substring(1, hours.length());
            } else {
                hour = hours;
            }
        } else {
            hour = hours;
        }
        if (Integer.parseInt(minites) < 10) {
            if (minites.contains("0")) {
                minite = minites.substring(1, hours.length());
            } else {
                minite = minites;
            }
        } else {
            minite = minites;
        }
        //比较日期，如果大于当前日期先判断时间是否间隔6小时
        if (Integer.parseInt(myyear) > Integer.parseInt(year)) {
            changeScheduleFlag = true;

        } else if (Integer.parseInt(myyear) == Integer.parseInt(year)) {
            if (Integer.parseInt(mymonth) > Integer.parseInt(month)) {
                changeScheduleFlag = true;
            } else if (Integer.parseInt(mymonth) == Integer.parseInt(month)) {
                // Any later day sets the flag, however few hours away the course is; an earlier
                // day, month or year clears it.
                if (Integer.parseInt(myday) > Integer.parseInt(day)) {
                    changeScheduleFlag = true;
                } else if (Integer.parseInt(myday) == Integer.parseInt(day)) {
                    // On the same day, a course minute at or past the current minute needs an
                    // hour difference of 6 or more; otherwise more than 6 is needed. With now at
                    // 08:30 and the course at 14:10: 10 is below 30 and 14-8=6, so the flag is
                    // false, as the course is 5 h 40 min away.
                    if (Integer.parseInt(myminite) >= Integer.parseInt(minite)) {
                        if ((Integer.parseInt(myhour) - Integer.parseInt(hour)) >= 6) {
                            changeScheduleFlag = true;
                        } else {
                            changeScheduleFlag = false;
                        }
                    } else {
                        if ((Integer.parseInt(myhour) - Integer.parseInt(hour)) > 6) {
                            changeScheduleFlag = true;
                        } else {
                            changeScheduleFlag = false;
                        }
                    }
                } else {
                    changeScheduleFlag = false;
                }
            } else {
                changeScheduleFlag = false;
            }
        } else {
            changeScheduleFlag = false;
        }
    }

    public void getMyData(CommonDataInfo common) {
        // Parses the record's date and time the same way setEvent does and passes the pieces on;
        // the result is stored in changeScheduleFlag rather than returned.
        String date = common.getString("date");
        String time = common.getString("time");
        String[] dateStr = date.split("-");
        String[] timeStr = time.split(":");
        String years = dateStr[0];
        String months = dateStr[1];
        String days = dateStr[2];
        String hours = timeStr[0];
        String minites = timeStr[1];
        String year = years;
        String month = months;
        String day = days;
        String hour = hours;
        String minite = minites;

        if (Integer.parseInt(months) < 10) {
            if (months.contains("0")) {
                month = months.substring(1, months.length());
            } else {
                month = months;
            }
        } else {
            month = months;
        }
        if (Integer.parseInt(days) < 10) {
            if (days.contains("0")) {
                day = days.substring(1, months.length());
            } else {
                day = days;
            }
        } else {
            day = days;
        }
        if (Integer.parseInt(hours) < 10) {
            if (days.contains("0")) {
                hour = hours.substring(1, hours.length());
            } else {
                hour = hours;
            }
        } else {
            hour = hours;
        }
        if (Integer.parseInt(minites) < 10) {
            if (minites.contains("0")) {
                minite = minites.substring(1, hours.length());
            } else {
                minite = minites;
            }
        } else {
            minite = minites;
        }
        // The course's values go in as the my* arguments and are compared against the current
        // moment.
        getCurrentData(year, month, day, hour, minite);
    }
}

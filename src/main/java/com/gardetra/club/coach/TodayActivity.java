/*
 * Shows a coach's lessons for today in a pull-to-refresh list, and lets the coach start, end or
 * edit each lesson. onCreate shows the loading state and calls initData, which posts the coach id
 * to the schedule_today endpoint. The reply comes back through onConectOver, which fills
 * MyAdapter. Row buttons post a status change through course; that reply also lands in
 * onConectOver and, on result "0", reloads the list. The edit icon opens MineStudentCrouseActivity
 * only when isChanges allows it, and the row click listeners record the tapped position, view and
 * status kind in fields that onConectOver reads.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.RotateAnimation;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.DialogManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class TodayActivity extends SuperFragmentActivity implements XListView.IXListViewListener, Animation.AnimationListener {
    private XListView xlistview;
    private MyAdapter adapter;
    private LoadProgressManager loadProgressManager;
    private TitleManager titleManager;
    /**
     * onCreate overwrites this with the "homepage" extra, so it is null when the intent carries no
     * such extra.
     */
    private String homepage = "";
    /**
     * Request code for the edit screen opened from a row. onActivityResult matches on it before
     * reloading.
     */
    public static final int REQUESTCODE = 1215;
    /**
     * Chooses what onAnimationEnd does. startAnimationMethod sets it to false and
     * startAnimationMethods sets it to true, and only true closes the activity.
     */
    private boolean typeFlag = false;
    private LinearLayout linearlayout;
    /**
     * initTitle sets these from the "MineFragmentFlag" and "homepageflag" extras. They pick the
     * title texts and whether the right title button shows.
     */
    boolean fromMineFragment, homepageflag;
    /**
     * 0 before any tap, 1 after a begin tap and 2 after an end tap.
     */
    int statusType = 0;
    /**
     * Maps a row position to the begin or end view last tapped in that row.
     */
    Map<Integer, View> mapView = new HashMap<>();
    /**
     * Positions of the last tapped begin and end buttons. Both stay -1 until the first tap.
     */
    private int beginPosition = -1;
    private int endPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_fragment);
        homepage = getIntent().getStringExtra("homepage");
        MyApplication.addActivity(TodayActivity.this);
        if (!fromMineFragment) {
            homepage.equals("homepage");
        }
        // start() runs before the request so the loading state is up while the request is pending.
        // onConectOver ends it for every reply.
        loadProgressManager = new LoadProgressManager(this, this);
        loadProgressManager.start();
        initData();
    }

    /**
     * 旋转动画
     *
     * @param fromDegrees 起始角度
     * @param toDegrees   结束角度
     */
    public void startAnimationMethod(int fromDegrees, int toDegrees) {
        // Keeps onAnimationEnd from closing the screen when this animation ends.
        typeFlag = false;
        // Only this method assigns linearlayout, so startAnimationMethods needs this method to
        // have run first.
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        // Before the layout has been laid out, its width and height are 0, so every size-based
        // argument below is 0.
        float centerX = linearlayout.getWidth() / 2f; // 得到宽度的中心点
        float centerY = linearlayout.getHeight() / 2f; // 得到高度的中心点

        // Both centers are halved again, so the arguments passed are a quarter of the width and of
        // the height, and the quarter width is passed twice. For example, a 400x200 layout gives
        // 100, 50 and 100. The final false is the only argument that differs from
        // startAnimationMethods.
        final RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees, centerX / 2, centerY / 2, centerX / 2, false);// 创建旋转动画，设置起始角度和结束角度

        // At 50 ms the turn is close to instant before onAnimationEnd runs.
        rotateAnim.setDuration(50);// 设置动画持续时间
        rotateAnim.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
        rotateAnim.setInterpolator(new AccelerateInterpolator());// 设置插补器
        // 必须设置，不然不会调用onAnimationEnd
        rotateAnim.setAnimationListener(this);
        linearlayout.startAnimation(rotateAnim);// 开始动画
    }

    /**
     * 旋转动画 翻转
     *
     * @param fromDegrees 起始角度
     * @param toDegrees   结束角度
     */
    private void startAnimationMethods(int fromDegrees, int toDegrees) {
        // Makes onAnimationEnd set result 100 and finish once this animation ends.
        typeFlag = true;
        float centerX = linearlayout.getWidth() / 2f; // 得到宽度的中心点
        float centerY = linearlayout.getHeight() / 2f; // 得到高度的中心点

        // Uses the same quarter-size arguments as startAnimationMethod, except that the final flag
        // is true.
        final RotateAnimation rotation = new RotateAnimation(fromDegrees, toDegrees, centerX / 2, centerY / 2, centerX / 2, true);// 创建旋转动画，设置起始角度和结束角度
        rotation.setDuration(50);// 设置动画持续时间
        rotation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
        rotation.setInterpolator(new AccelerateInterpolator());// 设置插补器

        // 必须设置，不然不会调用onAnimationEnd
        rotation.setAnimationListener(this);

        linearlayout.startAnimation(rotation);// 开始动画
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled here, and every branch finishes
        // the activity. Returning true keeps the superclass from handling that key. Repeats and
        // other keys fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (fromMineFragment) {
                finish();
            } else {
                if (!homepage.equals("homepage")) {
                    finish();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_image:
                onClickRefresh();
                break;
            // The left title button closes the screen on every branch, just as the back key does.
            case R.id.title_left_text:
                if (fromMineFragment) {
                    finish();
                } else {
                    if (!homepage.equals("homepage")) {
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            // initTitle shows this button only when neither intent flag is set. It opens the
            // student list with titleflag set to true.
            case R.id.title_right_text:
                Intent intent = new Intent(TodayActivity.this, MineStudentActivity.class);
                intent.putExtra("titleflag", true);
                startActivity(intent);
                break;
        }
    }

    public void initData() {

        // The request is tagged schedule_today so onConectOver can tell it apart from course
        // replies. This method starts no progress UI: onCreate and onClickRefresh start it before
        // calling here, while onRefresh and a successful course submission do not.
        String url = GardetraDefine.getUrl(GardetraDefine.schedule_today);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        dataMap.put("Status", "");
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_today, this);

    }

    /**
     * Holds one row's view lookups. It is stored as the row view's tag, so a recycled row skips
     * the findViewById calls.
     */
    class ViewHolder {
        LinearLayout layout_click;
        TextView text_data, text_time, text_name, text_name_type;
        TextView text_course_name, text_begin, text_end;
        TextView text_price, text_address, text_order_number;
        ImageView image_finish, imageview_edit;
    }

    @Override
    public void onConectOver(NetDataDecode decode, int type) {
        // These run for both request types, so a course submission also clears the loading state
        // and the list's pull states.
        loadProgressManager.end();
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        if (type == GardetraDefine.schedule_today) {
            if (decode.isLoadOk()) {
                List<CommonDataInfo> list = decode.getList();
                if (list != null) {
                    // An empty list shows the message without calling updateListView. A null list
                    // changes nothing.
                    if (list.size() == 0) {
                        loadProgressManager.showEmpty("亲,您暂时还没有课程安排哦");
                    } else {
                        adapter.updateListView(list);
                    }
                }
            } else {
                // Shows the server message on failure. onClickRefresh, reached from refresh_image
                // in onClick, restarts the load.
                loadProgressManager.showRefresh(decode.getMessage());
            }
        } else if (type == GardetraDefine.schedule_course) {
            // Dismisses the dialog that course showed, whether or not the load succeeded. A failed
            // load shows no toast.
            ProgressDialogManager.cancelWaiteDialog();
            if (decode.isLoadOk()) {
                CommonDataInfo infor = decode.getDataInfo();
                if (infor != null) {
                    if (statusType != 1 && statusType == 1) {
                        mapView.get(endPosition).setEnabled(false);
                    }
                    // A "result" of "0" means the change was accepted: the server's info is
                    // toasted and the list reloads so the row statuses update. Any other result
                    // only toasts the info.
                    String res = infor.getString("result");
                    String info = infor.getString("info");
                    if (res.equals("0")) {
                        ToastUtils.showShortToast(info);
                        initData();
                    } else {
                        ToastUtils.showShortToast(info);
                    }
                } else {
                    // The reply loaded but carried no data object.
                    ToastUtils.showShortToast("提交失败");
                }
            }
        }
    }

    /**
     * Shows the loading state, then reloads. onActivityResult also calls this after the edit
     * screen returns 200.
     */
    public void onClickRefresh() {
        loadProgressManager.start();
        initData();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initTitle() {
        fromMineFragment = getIntent().getBooleanExtra("MineFragmentFlag", false);
        homepageflag = getIntent().getBooleanExtra("homepageflag", false);
        titleManager = new TitleManager(this, "", this);
        // With fromMineFragment or homepageflag the right title button is hidden. Otherwise it reads
        // "学员" and opens MineStudentActivity.
        if (fromMineFragment) {
            titleManager.changeText(TitleManager.LEFT_INDEX, "准备上课");
            titleManager.HideImageView(TitleManager.RIGHT_INDEX);
        } else {
            if (homepageflag) {
                titleManager.changeText(TitleManager.LEFT_INDEX, "日程");
                titleManager.HideImageView(TitleManager.RIGHT_INDEX);
            } else {
                titleManager.changeText(TitleManager.LEFT_INDEX, "日程");
                titleManager.showImageView(TitleManager.RIGHT_INDEX);
                titleManager.changeText(TitleManager.RIGHT_INDEX, "学员");
            }

        }
    }

    @Override
    public void initView() {
        xlistview = (XListView) findViewById(R.id.xlistview);
        // This activity receives the list's onRefresh and onLoadMore callbacks.
        xlistview.setXListViewListener(this);
        xlistview.setDivider(null);
        // Load-more is off, so pulling up does not reach onLoadMore, which is empty anyway.
        xlistview.setPullLoadEnable(false);
        // The adapter starts empty, and rows appear only after updateListView.
        adapter = new MyAdapter();
        xlistview.setAdapter(adapter);
    }


    public class MyAdapter extends BaseAdapter {

        /**
         * The adapter's own list. updateListView copies the elements into it, so later changes to
         * the caller's list don't change the rows.
         */
        private List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();

        public void updateListView(List<CommonDataInfo> list) {
            this.list.clear();
            // A null argument leaves the list empty.
            if (list != null) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewhold = null;
            if (convertView == null) {
                viewhold = new ViewHolder();
                // A holder is built only for a newly inflated row. Recycled rows reuse the holder
                // stored in their tag.
                convertView = LayoutInflater.from(TodayActivity.this).inflate(R.layout.today_fragment_list_item, null);
                viewhold.layout_click = (LinearLayout) convertView.findViewById(R.id.layout_click);
                viewhold.text_data = (TextView) convertView.findViewById(R.id.text_data);
                viewhold.text_time = (TextView) convertView.findViewById(R.id.text_time);
                viewhold.text_name = (TextView) convertView.findViewById(R.id.text_name);
                viewhold.text_name_type = (TextView) convertView.findViewById(R.id.text_name_type);
                viewhold.text_course_name = (TextView) convertView.findViewById(R.id.text_course_name);
                viewhold.text_price = (TextView) convertView.findViewById(R.id.text_price);
                viewhold.text_address = (TextView) convertView.findViewById(R.id.text_address);
                viewhold.text_order_number = (TextView) convertView.findViewById(R.id.text_order_number);
                viewhold.text_begin = (TextView) convertView.findViewById(R.id.text_begin);
                viewhold.text_end = (TextView) convertView.findViewById(R.id.text_end);
                viewhold.image_finish = (ImageView) convertView.findViewById(R.id.image_finish);
                viewhold.imageview_edit = (ImageView) convertView.findViewById(R.id.imageview_edit);
                convertView.setTag(viewhold);
            } else {
                viewhold = (ViewHolder) convertView.getTag();
            }
            final CommonDataInfo infor = list.get(position);
            viewhold.text_data.setText("时间:" + infor.getString("date"));

            String isgroup = infor.getString("isgroup");
            // "isgroup" must be an integer string, or parseInt throws NumberFormatException. 0
            // marks a single-member lesson and any other value a group lesson.
            int groupType = Integer.parseInt(isgroup);
            if (groupType == 0) {//单人
                viewhold.text_name_type.setText("姓名");
                viewhold.imageview_edit.setEnabled(true);
                viewhold.imageview_edit.setVisibility(View.VISIBLE);
                viewhold.text_order_number.setText(infor.getString("voucherid"));
                viewhold.text_name.setText(infor.getString("description"));
            } else {
                viewhold.text_name_type.setText("人数比例:");
                String maxmemebernum = infor.getString("maxmemebernum");
                // An empty maximum is shown as 0. For example, description "3" with an empty
                // "maxmemebernum" shows "3/0".
                if (maxmemebernum.equals("")) {
                    maxmemebernum = "0";
                }
                viewhold.text_name.setText(infor.getString("description") + "/" + maxmemebernum);
                viewhold.imageview_edit.setEnabled(false);
                viewhold.imageview_edit.setVisibility(View.INVISIBLE);
                viewhold.text_order_number.setText("团操课程多个订单");
            }
            viewhold.text_course_name.setText(infor.getString("coursename"));
            String price = infor.getString("price");
            viewhold.text_price.setText("￥  " + price + "元");
            viewhold.text_address.setText(infor.getString("store"));
            String status = infor.getString("status");
            // Rows are recycled, so each branch resets the views it owns. A status other than "0",
            // "-1", "4" or "1" keeps whatever the recycled row last showed. A started lesson ("-1")
            // can still be ended.
            if (status.equals("0")) {
                viewhold.image_finish.setVisibility(View.GONE);
                viewhold.text_end.setEnabled(true);
                viewhold.text_begin.setEnabled(true);
                if (groupType == 0) {
                    viewhold.imageview_edit.setEnabled(true);
                    viewhold.imageview_edit.setVisibility(View.VISIBLE);
                } else {
                    viewhold.imageview_edit.setEnabled(false);
                    viewhold.imageview_edit.setVisibility(View.INVISIBLE);
                }
            } else if (status.equals("-1")) {
                viewhold.image_finish.setVisibility(View.GONE);
                viewhold.text_end.setEnabled(true);
                viewhold.text_begin.setEnabled(false);
                viewhold.imageview_edit.setEnabled(false);
                viewhold.imageview_edit.setVisibility(View.INVISIBLE);
            } else if (status.equals("4")) {
                viewhold.image_finish.setVisibility(View.VISIBLE);
                viewhold.image_finish.setImageResource(R.drawable.revoke);
                viewhold.text_end.setEnabled(false);
                viewhold.text_begin.setEnabled(false);
                viewhold.imageview_edit.setEnabled(false);
                viewhold.imageview_edit.setVisibility(View.INVISIBLE);
            } else if (status.equals("1")) {
                viewhold.image_finish.setVisibility(View.VISIBLE);
                viewhold.image_finish.setImageResource(R.drawable.finish);
                viewhold.text_end.setEnabled(false);
                viewhold.text_begin.setEnabled(false);
                viewhold.imageview_edit.setEnabled(false);
                viewhold.imageview_edit.setVisibility(View.INVISIBLE);
            }
            // Each button carries its row position as a tag, and its listener reads that tag at
            // click time.
            viewhold.text_begin.setTag(position);
            viewhold.text_begin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the position for onConectOver and sends status "1" with the row's "id"
                    // as buyid and its "isgroup" as type.
                    beginPosition = Integer.parseInt(v.getTag().toString());
                    String buyid = list.get(beginPosition).getString("id");
                    String isgroup = list.get(beginPosition).getString("isgroup");
                    course("1", buyid, isgroup);
                    statusType = 1;
                    mapView.put(beginPosition, v);
                }
            });
            viewhold.text_end.setTag(position);
            viewhold.text_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends status "2" with the same buyid and type fields as the begin button.
                    endPosition = Integer.parseInt(v.getTag().toString());
                    String buyid = list.get(endPosition).getString("id");
                    String isgroup = list.get(endPosition).getString("isgroup");
                    statusType = 2;
                    course("2", buyid, isgroup);
                    mapView.put(endPosition, v);
                }
            });
            viewhold.imageview_edit.setTag(position);
            viewhold.imageview_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position comes from the tag, so the click uses the row currently bound
                    // to this icon.
                    int p = Integer.parseInt(v.getTag().toString());
                    CommonDataInfo infors = list.get(p);
                    String time = infors.getString("time");
                    // The course's date and "HH:mm" clock time are compared with now.
                    boolean isChanges = isChanges(infors.getString("date"), time);
                    if (isChanges) {
                        Intent i = CreateIntent(MineStudentCrouseActivity.class);
                        i.putExtra("voucherid", infors.getString("voucherid"));
                        i.putExtra("coursename", infors.getString("coursename"));
                        i.putExtra("store", infors.getString("store"));
                        String price = infors.getString("price");
                        i.putExtra("price", price);
                        i.putExtra("id", infors.getString("id"));
                        i.putExtra("time", time);
                        i.putExtra("date", infors.getString("date"));
                        i.putExtra("mobile", infors.getString("mobile"));
                        i.putExtra("username", infors.getString("description"));
                        i.putExtra("longtime", infors.getString("longtime"));
                        i.putExtra("memberid", infors.getString("memberid"));
                        // The edit screen's result returns to onActivityResult under REQUESTCODE.
                        // A result of 200 there reloads the list.
                        startActivityForResult(i, REQUESTCODE);
                    } else {
                        // Shown whenever isChanges returns false, which includes a date or time it
                        // cannot parse.
                        DialogManager.getInstance().simpleDialog(TodayActivity.this, "6个小时之内无法修改课程内容", "知道了");
                    }

                }
            });
            // 根据开始时间和课程时长算出结束时间
            String[] split = infor.getString("time").split(":");
            // "time" must contain a colon with integer parts on both sides, and "longtime" must be
            // an integer. The code adds "longtime" to the minutes, so it counts minutes.
            int hours = Integer.parseInt(split[0]);
            int minites = Integer.parseInt(split[1]);
            int longT = Integer.parseInt(infor.getString("longtime"));
            int extraHours = minites / 60;
            int leftMinutes = minites % 60;
            // Worked example: "09:45" with longtime 90 gives 135, so the minute is 135 % 60 = 15
            // and the hour is 9 + 135 / 60 = 11, shown as "09:45-11:15". "23:30" with 60 reaches
            // hour 24, which becomes 0, shown as "23:30-00:30".
            if (longT + minites >= 60) {
                int newMinite = (longT + minites) % 60;
                int newHours = hours + ((longT + minites) / 60);
                if (newHours >= 24) {
                    newHours = newHours - 24;
                }
                // The computed hour and minute each get a leading zero below 10. The start time is
                // shown exactly as received.
                if (newMinite < 10) {
                    if (newHours < 10) {
                        viewhold.text_time.setText(infor.getString("time") + "-0" + newHours + ":0" + newMinite);
                    } else {
                        viewhold.text_time.setText(infor.getString("time") + "-" + newHours + ":0" + newMinite);
                    }
                } else {
                    if (newHours < 10) {
                        viewhold.text_time.setText(infor.getString("time") + "-0" + newHours + ":" + newMinite);
                    } else {
                        viewhold.text_time.setText(infor.getString("time") + "-" + newHours + ":" + newMinite);
                    }

                }
            } else {
                // A sum under 60 stays in the same hour. For example, "09:05" with 20 gives
                // "09:05-09:25".
                int newMinite = (longT + minites);
                int newHours = hours;
                if (newMinite < 10) {
                    if (newHours < 10) {
                        viewhold.text_time.setText(infor.getString("time") + "-0" + newHours + ":0" + newMinite);
                    } else {
                        viewhold.text_time.setText(infor.getString("time") + "-" + newHours + ":0" + newMinite);
                    }
                } else {
                    if (newHours < 10) {
                        viewhold.text_time.setText(infor.getString("time") + "-0" + newHours + ":" + newMinite);
                    } else {
                        viewhold.text_time.setText(infor.getString("time") + "-" + newHours + ":" + newMinite);
                    }
                }
            }
            return convertView;
        }
    }


    @Override
    public void onRefresh() {
        // Reloads without the loading screen. The stopRefresh call in onConectOver closes the pull
        // header when the reply arrives.
        initData();


    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 课程开始前六个小时之内不能修改
     */
    public boolean isChanges(String courseDate, String time) {
        // Formatting now and parsing it back drops the seconds and milliseconds, so both dates are
        // whole minutes. The course date must read "yyyy-MM-dd" and the time "HH:mm", both taken
        // in the default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String curTime = df.format(curDate);
        try {
            Date now = df.parse(curTime);
            Date date = df.parse(courseDate + " " + time);
            // Worked example: now 08:00 and course 13:59 the same day give elapsed = -5h59m. Integer
            // division gives -5, so hour is 5 and editing is refused. A course at 15:00 gives hour
            // 7 and editing is allowed. A course earlier than now gives a negative hour and is
            // refused.
            long elapsed = now.getTime() - date.getTime();
            // day is below 0 for a course a whole day or more ahead, which is allowed. hour counts
            // only the hours past the whole days.
            long day = elapsed / (24 * 60 * 60 * 1000);
            int hour = (int) (-(elapsed / (60 * 60 * 1000) - day * 24));
            System.out.println("hour:" + hour);
            // A course 23 hours ahead on a different calendar day still gives day 0 and hour 23,
            // so it is allowed.
            if (day < 0 || hour >= 6) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A parse failure falls through to false, so the edit is refused.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's request code together with result 200 triggers a reload. Any other
        // result is ignored.
        if (REQUESTCODE == requestCode) {
            if (resultCode == 200) {
                onClickRefresh();
            }
        }
    }

    public void course(String Status, String buyid, String type) {
        // The waiting dialog stays up until the schedule_course branch of onConectOver cancels it.
        ProgressDialogManager.showWaiteDialog(TodayActivity.this, "正在提交数据");
        String url = GardetraDefine.getUrl(GardetraDefine.schedule_course);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        dataMap.put("status", Status);
        dataMap.put("buyid", buyid);
        // type carries the row's "isgroup" value, so the server can tell single lessons from group
        // lessons.
        dataMap.put("type", type);
        System.out.println("dataMap:" + dataMap.toString());
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_course, this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only true after startAnimationMethods. The activity then returns result 100 with an
        // intent naming HomePageActivity and closes.
        if (typeFlag) {
            Intent i = new Intent(TodayActivity.this, HomePageActivity.class);
            setResult(100, i);
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}

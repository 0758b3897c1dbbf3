/*
 * Shows one order's details to a coach, filled from the extras OrderActivity puts on its intent
 * rather than from a server reply. initView copies the extras into fields, writes them into the
 * text views, loads the student picture into both the round header and the title image, and works
 * out the course's end time from starttime and longtime. initData posts the coach id and order id
 * to the details endpoint; onConectOver ends the progress state and may show an empty or retry
 * message, but does not write to any view. In this file initData is called from the refresh
 * button.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 教练订单详情
 *
 */
public class OrderDetailsActivity extends SuperActivity {
    private LoadProgressManager loadProgressManager;
    private CircularImage imageView_header;
    private TextView text_name, text_price, text_all_price, text_valid_date, text_order_id,
            text_buy_date, text_course_date, text_course_time, text_store, text_studentname;
    private ImageView image_srcode, image_title;
    private String price, allprice, buyid, regdate, pic, id, quantity,
            coursepic, appointment, name, voucherid, studentname, starttime, longtime, store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_layout);
        MyApplication.addActivity(this);
        loadProgressManager = new LoadProgressManager(this, this);
        // The order id is kept in a field so the refresh button can send the same request again.
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                finish();
                break;
            case R.id.refresh_image:
                // Retry shows the loading state first, then re-requests the same order;
                // onConectOver ends it.
                loadProgressManager.start();
                initData(id);
                break;
        }
    }

    public void initData(String id) {
        String url = GardetraDefine.getUrl(GardetraDefine.order_serch_details);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        dataMap.put("id", id);
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.order_serch_details, this);
    }

    @Override
    public void onConectOver(NetDataDecode decode, int type) {
        // The progress state is ended before the outcome is checked, so it stops on success and on
        // failure.
        loadProgressManager.end();
        if (decode.isLoadOk()) {
            CommonDataInfo info = decode.getDataInfo();
            if (info.equals("{}")) {
                loadProgressManager.showEmpty("暂无订单详情");
            }
        } else {
            System.out.println("cacacaca");
            // On failure the message carried by the decode is shown through the progress manager's
            // refresh view.
            loadProgressManager.showRefresh(decode.getMessage());
        }
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initTitle() {
        TitleManager titlebar = new TitleManager(this, "", this);
        titlebar.changeText(TitleManager.LEFT_INDEX, "订单详情");
    }

    @Override
    public void initView() {
        // Every value comes from the intent; a missing extra reads as null, and for starttime or
        // longtime that makes the end-time parsing at the bottom of this method throw.
        price = getIntent().getStringExtra("price");
        allprice = getIntent().getStringExtra("allprice");
        buyid = getIntent().getStringExtra("buyid");
        regdate = getIntent().getStringExtra("regdate");
        pic = getIntent().getStringExtra("pic");
        coursepic = getIntent().getStringExtra("coursepic");
        name = getIntent().getStringExtra("name");
        appointment = getIntent().getStringExtra("appointment");
        voucherid = getIntent().getStringExtra("voucherid");
        longtime = getIntent().getStringExtra("longtime");
        starttime = getIntent().getStringExtra("starttime");
        studentname = getIntent().getStringExtra("studentname");
        store = getIntent().getStringExtra("store");
        imageView_header = (CircularImage) findViewById(R.id.imageView_header);
        text_name = (TextView) findViewById(R.id.text_name);
        text_price = (TextView) findViewById(R.id.text_price);
        text_all_price = (TextView) findViewById(R.id.text_all_price);
        text_valid_date = (TextView) findViewById(R.id.text_valid_date);
        text_order_id = (TextView) findViewById(R.id.text_order_id);
        text_buy_date = (TextView) findViewById(R.id.text_buy_date);
        text_name.setText(name);
        // Both prices get a currency sign in front; opened from the order list, price and allprice
        // hold the same value.
        text_price.setText("￥" + price);
        text_all_price.setText("￥" + allprice);
        text_valid_date.setText(appointment);
        text_order_id.setText(voucherid);
        text_buy_date.setText(regdate);

        // 加载网络图片
        ImageLoaderManager.getInstance().displayImage(
                pic, imageView_header, null,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                        ((ImageView) view).setImageBitmap(thumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, null);

        text_course_date = (TextView) findViewById(R.id.text_course_date);
        text_course_time = (TextView) findViewById(R.id.text_course_time);
        text_store = (TextView) findViewById(R.id.text_store);
        text_studentname = (TextView) findViewById(R.id.text_studentname);
        image_title = (ImageView) findViewById(R.id.image_title);
        // The same student picture is loaded a second time for the title image, cut down to 50x50.
        ImageLoaderManager.getInstance().displayImage(
                pic, image_title, null,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 50, 50);
                        ((ImageView) view).setImageBitmap(thumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, null);
        text_course_date.setText(appointment);
        text_store.setText(store);
        text_studentname.setText(studentname);

        // starttime must split on a colon into an integer hour and minute, and longtime must be an
        // integer count of minutes; the start is printed exactly as received and only the end time
        // is rebuilt.
        String[] timeStr = starttime.split(":");
        int hours = Integer.parseInt(timeStr[0]);
        int minites = Integer.parseInt(timeStr[1]);
        int courseLength = Integer.parseInt(longtime);
        int extraHours = minites / 60;
        int minuteOfHour = minites % 60;

        // Once start minute plus length reaches 60, the whole hours carry over: 9:50 with 30 gives
        // 80 minutes, so minute 20 and hour 9 + 1 = 10, shown as 9:50-10:20.
        if ((courseLength + minites) >= 60) {
            int newMinite = (courseLength + minites) % 60;
            int newHours = ((courseLength + minites) / 60) + hours;
            // Crossing midnight subtracts one day: 23:30 with 45 gives 75 minutes, minute 15 and
            // hour 24, which becomes 0 and is shown as 00:15.
            if (newHours >= 24) {
                newHours = newHours - 24;
            }
            // The end hour and minute each get a leading zero below 10, so the end part always has
            // two-digit fields, for example 08:05.
            if (newMinite < 10) {
                if (newHours < 10) {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + "0" + newHours + ":" + "0" + newMinite);
                } else {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + newHours + ":" + "0" + newMinite);
                }
            } else {
                if (newHours < 10) {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + "0" + newHours + ":" + newMinite);
                } else {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + newHours + ":" + newMinite);
                }
            }
        } else {
            // Below 60 the hour is unchanged and the minutes simply add up: 10:05 with 45 gives
            // 50, shown as 10:05-10:50.
            int newMinite = (courseLength + minites);
            int newHours = hours;
            // Same zero padding as the carry branch, applied to the unchanged hour and the summed
            // minute.
            if (newMinite < 10) {
                if (newHours < 10) {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + "0" + newHours + ":" + "0" + newMinite);
                } else {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + newHours + ":" + "0" + newMinite);
                }
            } else {
                if (newHours < 10) {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + "0" + newHours + ":" + newMinite);
                } else {
                    text_course_time.setText(timeStr[0] + ":" + timeStr[1]
                            + "-" + newHours + ":" + newMinite);
                }
            }
        }


    }
}

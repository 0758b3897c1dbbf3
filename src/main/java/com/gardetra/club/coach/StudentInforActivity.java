/*
 * Shows one student's profile to the coach. onCreate starts a progress view and posts the student
 * id from the intent, plus the current coach's user id, to the student_info endpoint. onConectOver
 * then fills the name, sex, birthday, height, weight, phone and avatar from the reply. The reply
 * also sets memberId and mobile, which the chat and phone buttons in onClick depend on. Tapping
 * the affairs row opens StudentAffairsActivity for the same student id, and its touch listener
 * handles the pressed-state colours.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.DialogManager;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class StudentInforActivity extends SuperActivity {
    /**
     * Covers the screen while the request runs. On failure it shows either an empty message or a
     * refresh prompt.
     */
    private LoadProgressManager loadProgressManager;
    private TextView text_name, text_sex, text_weight, text_height, text_born, text_phone, text_affairs;
    private CircularImage imageView_header;
    /**
     * Student id from the launching intent. It is sent as member in the request and passed on to
     * StudentAffairsActivity.
     */
    private String id;
    private String mobile;
    private String memberId;
    private ImageView iamge_arrow;
    private RelativeLayout layout;
    private ImageView image_chat;
    private ImageView image_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_info_layout);
        MyApplication.addActivity(this);

        // The progress view starts before getData so it is visible while the request runs;
        // onConectOver ends it on every result.
        loadProgressManager = new LoadProgressManager(this, this);
        loadProgressManager.start();
        // getData reads id, so initView must have run by this point, or the request goes out with
        // a null member.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                this.finish();
                break;
            case R.id.image_phone:
                // 打电话
                DialogManager.getInstance().showPhoneDialog(this, mobile);
                break;
            case R.id.image_chat:
                try {
                    // Any exception from the chat manager, including memberId still being null before
                    // the profile loads, is reported as a chat login failure.
                    EMChatManager.getInstance().getConversation(memberId);
                    // The chat screen receives the student's id as userId and the displayed name,
                    // trimmed, as userName.
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("userId", memberId);
                    if (text_name.getText().toString().trim() != null) {

                        intent.putExtra("userName", text_name.getText().toString().trim());
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showShortToast("聊天登录失败，重新登录后才可以聊天");
                }
                break;
            default:
                break;
        }
    }

    // 获取学员信息
    public void getData() {
        // Posts the student and coach ids with request code 1100. The reply arrives in
        // onConectOver, because this activity is passed as the listener.
        String url = GardetraDefine.getUrl(GardetraDefine.student_info);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("member", id);
        map.put("coach", UserDataManager.getUserInstance().getUserId());
        NetDataDecode.loadDataPost(url, map, 1100, this);
    }


    /**
     * The id parameter here is the request code and shadows the student id field, so inside this
     * method the field must be reached as this.id.
     */
    @Override
    public void onConectOver(NetDataDecode netData, int id) {
        // The progress view is ended first on every path. The branches below then show an empty or
        // refresh state when needed.
        loadProgressManager.end();
        if (netData.isLoadOk()) {
            CommonDataInfo info = netData.getDataInfo();

            // A successful reply without an id is treated as "student not found" and shows the
            // empty message instead of the profile.
            if (info != null && info.getString("id") != null) {
                // memberId is the chat user id used by the chat button. mobile feeds the phone dialog.
                // Both stay null until this response succeeds.
                memberId = info.getString("id");
                String birthday = info.getString("birthday");
                String weight = info.getString("weight");
                info.getString("address");
                String name = info.getString("name");
                mobile = info.getString("mobile");
                String height = info.getString("height");
                String pic = info.getString("pic");
                String sex = info.getString("sex");
                text_name.setText(name);
                text_born.setText(birthday);
                // Units are appended to the raw strings, so a height of 175 and a weight of 60
                // show as 175cm and 60kg.
                text_height.setText(height + "cm");
                text_phone.setText(mobile);
                text_sex.setText(sex);
                text_weight.setText(weight + "kg");
                // The avatar is requested only for a non-empty URL; otherwise the header view
                // keeps its layout image.
                if (!TextUtils.isEmpty(pic)) {
                    ImageLoaderManager.getInstance().displayImage(pic, imageView_header, ImageLoaderManager.getInstance().getDisplayImageOptions(), new ImageLoadingListener() {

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
                            // extractThumbnail scales and centre-crops the loaded bitmap to 120 by
                            // 120 pixels before it replaces the header image. For example, a 480
                            // by 640 photo is scaled to 120 by 160 and then trimmed top and
                            // bottom.
                            Bitmap myBitmap = ThumbnailUtils.extractThumbnail(bitmap, 120, 120);

                            imageView_header.setImageBitmap(myBitmap);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, null);
                }


            } else {
                // Also reached when the decoded info is null.
                loadProgressManager.showEmpty("无该学员信息");
            }
        } else {
            // On a failed request, the message from NetDataDecode is shown with a refresh prompt.
            loadProgressManager.showRefresh(netData.getMessage());
        }

    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void initTitle() {
        TitleManager titleManager = new TitleManager(this, "", this);
        titleManager.changeText(TitleManager.LEFT_INDEX, "学员信息");
    }

    @Override
    public void initView() {
        // getData and the affairs row's launch both read this field, so it must be set before
        // either runs.
        id = getIntent().getStringExtra("id");
        layout = (RelativeLayout) findViewById(R.id.relative_layout);
        text_affairs = (TextView) findViewById(R.id.text_affairs);
        iamge_arrow = (ImageView) findViewById(R.id.iamge_arrow);
        image_chat = (ImageView) findViewById(R.id.image_chat);
        image_phone = (ImageView) findViewById(R.id.image_phone);
        image_phone.setOnClickListener(this);
        image_chat.setOnClickListener(this);
        imageView_header = (CircularImage) findViewById(R.id.imageView_header);
        text_name = (TextView) findViewById(R.id.text_name);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_weight = (TextView) findViewById(R.id.text_weight);
        text_height = (TextView) findViewById(R.id.text_height);
        text_name = (TextView) findViewById(R.id.text_name);
        text_born = (TextView) findViewById(R.id.text_born);
        text_phone = (TextView) findViewById(R.id.text_phone_number);

        // Gives the affairs row a pressed look by hand. A press turns the row white with green
        // text. A release restores the green background, white text and white arrow, and opens
        // StudentAffairsActivity for this student.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        text_affairs.setTextColor(Color.parseColor("#1ca451"));
                        iamge_arrow.setImageResource(R.drawable.arrow_yellow_nomal_icon);
                        layout.setBackgroundColor(Color.parseColor("#ffffff"));


                        break;
                    case MotionEvent.ACTION_UP:
                        layout.setBackgroundColor(Color.parseColor("#1ca451"));
                        text_affairs.setTextColor(Color.parseColor("#ffffff"));
                        iamge_arrow.setImageResource(R.drawable.arrow_white_nomal_icon);
                        // Opens on any ACTION_UP, including a release after the finger has moved
                        // outside the row.
                        startActivity(CreateIntent(StudentAffairsActivity.class).putExtra("id", id));

                        break;
                    // Moves and cancels fall here and restore the unpressed colours, but with the
                    // yellow arrow rather than the white one that ACTION_UP sets.
                    default:
                        text_affairs.setTextColor(Color.parseColor("#ffffff"));
                        iamge_arrow.setImageResource(R.drawable.arrow_yellow_nomal_icon);
                        layout.setBackgroundColor(Color.parseColor("#1ca451"));
                        break;
                }
                // Returning true consumes every touch event, so the row never receives a standard
                // click and the launch happens only through ACTION_UP above.
                return true;
            }
        });

    }

    private Bitmap comp(Bitmap image) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {//图片大于1M时降低质量重新压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//以50的质量压缩，把压缩后的数据存放到baos中
        }


        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //只读取图片尺寸
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 100f;//目标高度
        float ww = 100f;//目标宽度
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放

        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放

            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放


            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了


        isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, newOpts);
    }

}

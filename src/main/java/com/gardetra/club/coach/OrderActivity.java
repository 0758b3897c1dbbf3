/*
 * Shows the signed-in coach one student's orders as a paged list and opens an order's details when
 * a row is tapped. initData posts the coach id, the student id from the launch intent and a
 * 1-based page of 10 rows. onConectOver turns each returned order into a CommonDataInfo, appends
 * it to commonList and hands the whole list to MyAdapter, which copies it and rebuilds its rows.
 * Pull-to-refresh and the refresh button set page back to 0 and clear commonList before asking
 * again, while load-more asks for the next page. The page counter and commonList are shared state
 * between these entry points and the network callback, and onConectOver relies on listview and
 * adapter already being set by initView.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.HeaderXListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教练订单查询
 *
 */
public class OrderActivity extends SuperActivity implements
        HeaderXListView.IXListViewListener {
    private HeaderXListView listview;
    private MyAdapter adapter;
    private LoadProgressManager loadProgressManager;
    /**
     * Number of the last page asked for; 0 means nothing has been requested yet, because initData
     * increments it before sending, so the first request is page 1.
     */
    int page = 0;
    /**
     * Every order loaded so far across pages, in arrival order; it is cleared on each refresh and
     * is the list handed whole to the adapter.
     */
    List<CommonDataInfo> commonList = new ArrayList<CommonDataInfo>();
    /**
     * id is the student sent as the member filter, studentName fills the list header and goes to
     * the details screen, and studentPic is forwarded there as its pic extra.
     */
    private String id, studentName, studentPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout);
        MyApplication.addActivity(this);
        // The loading state is started before the first request and ended in onConectOver whatever
        // the outcome.
        loadProgressManager = new LoadProgressManager(this, this);
        loadProgressManager.start();
        // Read before initData, which uses id as the member filter of the request.
        id = getIntent().getStringExtra("id");
        studentPic = getIntent().getStringExtra("studentPic");
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                finish();
                break;
            case R.id.refresh_image:
                onClickRefresh();
                break;
        }
    }

    /**
     * Requests the next page. page is advanced before the response arrives, so onConectOver rolls
     * it back when a later page comes back empty or the request fails.
     */
    public void initData() {
        String url = GardetraDefine.getUrl(GardetraDefine.order_serch);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        page++;
        dataMap.put("page", page + "");
        // Page size 10 pairs with the check in onConectOver that switches load-more off when a
        // page returns fewer than 10 rows.
        dataMap.put("numofpage", "10");
        dataMap.put("member", id);
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.order_serch, this);
    }

    @Override
    public void onConectOver(NetDataDecode decode, int type) {
        // Both list spinners and the progress state are stopped on every response, success or
        // failure, before the result is examined.
        listview.stopRefresh();
        listview.stopLoadMore();
        loadProgressManager.end();
        if (decode.isLoadOk()) {
            CommonDataInfo info = decode.getDataInfo();
            // An empty list on page 1 means the student has no orders; on a later page it only
            // marks the end, so just the counter steps back. Example: pages 1 and 2 full, page 3
            // empty, page returns to 2 and the next load-more asks for page 3 again.
            if (info == null || info.equals("") || info.getJSONArray("list").length() == 0) {
                if (page == 1) {
                    loadProgressManager.showEmpty("暂无订单");
                } else {
                    page--;
                }
                return;
            }
            // count is taken from the response as text and shown in the header next to the student
            // name from the launch intent.
            String count = info.getString("count");
            listview.mHeaderView.text_count.setText(" " + count + " ");
            listview.mHeaderView.text_name.setText("(" + studentName + ")");
            JSONArray jsonArray = info.getJSONArray("list");

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each order is parsed on its own: if voucherid or id is missing or not a JSON
                    // string, get or the cast throws and that order is skipped while the rest are
                    // still added. The other fields are joined with an empty string, so any JSON
                    // type becomes text and a JSON null becomes the word null.
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String voucherid = (String) obj.get("voucherid");
                    String id = (String) obj.get("id");
                    String buyid = obj.get("buyid") + "";
                    String status = obj.get("status") + "";
                    String name = obj.get("name") + "";
                    String pic = obj.get("pic") + "";
                    String regdate = obj.get("regdate") + "";
                    String quantity = obj.get("quantity") + "";
                    String expendnum = obj.get("expendnum") + "";
                    String price = obj.get("price") + "";
                    String appointment = obj.get("appointment") + "";
                    String starttime = obj.get("starttime") + "";
                    String longtime = obj.get("longtime") + "";
                    String store = obj.get("store") + "";

                    CommonDataInfo dataInfo = new CommonDataInfo();

                    dataInfo.put("id", id);
                    dataInfo.put("buyid", buyid);
                    dataInfo.put("name", name);
                    dataInfo.put("appointment", appointment);
                    dataInfo.put("status", status);
                    dataInfo.put("voucherid", voucherid);
                    dataInfo.put("pic", pic);
                    dataInfo.put("regdate", regdate);
                    dataInfo.put("quantity", quantity);
                    dataInfo.put("expendnum", expendnum);
                    dataInfo.put("price", price);
                    dataInfo.put("starttime", starttime);
                    dataInfo.put("longtime", longtime);
                    dataInfo.put("store", store);
                    commonList.add(dataInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A full page of 10 means more may follow, so load-more stays on; a page of 7 turns it
            // off, and it stays off until a later response brings 10 or more rows again.
            if (jsonArray.length() >= 10) {
                listview.setPullLoadEnable(true);
            } else {
                listview.setPullLoadEnable(false);
            }
            // The adapter receives the whole accumulated list rather than this page alone, because
            // updateListView replaces its contents instead of appending.
            adapter.updateListView(commonList);
        } else {
            // The failed page is asked for again by the next load-more.
            page--;
            loadProgressManager.showRefresh(decode.getMessage());
        }
    }

    //刷新
    public void onClickRefresh() {
        // Refresh button path: shows the loading state, drops the loaded orders and restarts from
        // page 1 through initData.
        loadProgressManager.start();
        commonList.clear();
        this.page = 0;
        initData();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initTitle() {
        TitleManager titlebar = new TitleManager(this, "", this);
        titlebar.HideImageView(TitleManager.RIGHT_INDEX);
        titlebar.changeText(TitleManager.LEFT_INDEX, "订单查询");
    }

    @Override
    public void initView() {
        studentName = getIntent().getStringExtra("name");
        listview = (HeaderXListView) findViewById(R.id.listview);
        listview.setXListViewListener(this);
        listview.setDivider(null);
        listview.setPullRefreshEnable(true);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh path: resets to page 1 with an empty list; the old rows stay visible
        // until the response replaces them through updateListView.
        commonList.clear();
        page = 0;
        commonList.clear();
        initData();
    }

    @Override
    public void onLoadMore() {
        // Load-more just requests page + 1; if that page is empty or fails, onConectOver moves the
        // counter back.
        initData();
    }

    public class MyAdapter extends BaseAdapter {

        /**
         * The adapter keeps its own list, so changes to commonList reach the screen only at the
         * next updateListView call.
         */
        private List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();

        public void updateListView(List<CommonDataInfo> list) {
            this.list.clear();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View rowview;

            // A new row is inflated and its child views looked up once, with the ViewHolder kept
            // in the row's tag so a recycled row skips the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                rowview = LayoutInflater.from(OrderActivity.this).inflate(R.layout.order_layout_list_item, null);
                holder.imageView_header = ((CircularImage) rowview
                        .findViewById(R.id.imageView_header));
                holder.text_name = ((TextView) rowview
                        .findViewById(R.id.text_name));
                holder.text_money = ((TextView) rowview
                        .findViewById(R.id.text_money));
                holder.text_orderid = ((TextView) rowview
                        .findViewById(R.id.text_orderid));
                holder.text_status = ((TextView) rowview
                        .findViewById(R.id.text_status));
                holder.layout_onclick = (RelativeLayout) rowview.findViewById(R.id.layout_onclick);
                rowview.setTag(holder);
            } else {
                rowview = convertView;
                holder = (ViewHolder) rowview.getTag();
            }

            // Row data is read from the adapter's copy by position; price, name and voucherid are
            // shown as stored.
            CommonDataInfo infor = list.get(position);

            String pic = infor.getString("pic");
            String name = infor.getString("name");
            String expendnum = infor.getString("expendnum");
            String quantity = infor.getString("quantity");

            holder.text_name.setText(name);
            String price = infor.getString("price");
            holder.text_money.setText(price);
            holder.text_orderid.setText(infor.getString("voucherid"));

            // 1, 0 and 4 map to consumed, not consumed and revoked. Any other value shows no
            // status, so a recycled row does not keep the last order's.
            String status = infor.getString("status");

            if (status.equals("1")) {
                holder.text_status.setText("已消费");
                holder.text_status.setTextColor(getResources().getColor(R.color.color_deep_grey));
            } else if (status.equals("0")) {
                holder.text_status.setText("未消费");
                holder.text_status.setTextColor(getResources().getColor(R.color.dangtian));
            } else if (status.equals("4")) {
                holder.text_status.setText("已撤销");
                holder.text_status.setTextColor(getResources().getColor(R.color.color_deep_grey));
            } else {
                holder.text_status.setText("");
            }


            // 加载网络图片
            if (!TextUtils.isEmpty(pic)) {
                ImageLoaderManager.getInstance().displayImage(
                        pic, holder.imageView_header, null,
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
                                // The downloaded bitmap is scaled and centre-cropped to a 100x100
                                // thumbnail before it is set on the row's image.
                                Bitmap myBitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                                ImageView imageView = (ImageView) view;
                                imageView.setImageBitmap(myBitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        }, null);
            } else {
                holder.imageView_header.setImageResource(R.drawable.photo_title);
            }

            // The position goes into the clickable layout's tag and is read back on click, so a
            // recycled row opens the order it currently shows.
            holder.layout_onclick.setTag(position);
            holder.layout_onclick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    CommonDataInfo infor = list.get(p);
                    String price = infor.getString("price");
                    String quantity = infor.getString("quantity");
                    String buyid = infor.getString("buyid");
                    String regdate = infor.getString("regdate");
                    // Order fields, plus the student picture and name from this screen's intent,
                    // travel as extras to the details screen; price fills both price and allprice.
                    Intent intent = CreateIntent(OrderDetailsActivity.class);
                    intent.putExtra("id", infor.getString("id"));
                    intent.putExtra("voucherid", infor.getString("voucherid"));
                    intent.putExtra("price", price);
                    intent.putExtra("allprice", price);
                    intent.putExtra("buyid", infor.getString("buyid"));
                    intent.putExtra("regdate", infor.getString("regdate"));
                    intent.putExtra("pic", studentPic);
                    intent.putExtra("coursepic", infor.getString("pic"));
                    intent.putExtra("appointment", infor.getString("appointment"));
                    intent.putExtra("name", infor.getString("name"));
                    intent.putExtra("longtime", infor.getString("longtime"));
                    intent.putExtra("starttime", infor.getString("starttime"));
                    intent.putExtra("studentname", studentName);
                    intent.putExtra("store", infor.getString("store"));
                    startActivity(intent);
                }
            });
            return rowview;
        }
    }

    /**
     * Child views of one list row, cached in the row's tag by getView.
     */
    class ViewHolder {
        CircularImage imageView_header;
        TextView text_name, text_status, text_money, text_again_buy, text_orderid;
        RelativeLayout layout_onclick;
    }
}

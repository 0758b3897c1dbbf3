/*
 * Lists a coach's students page by page in a pull-to-refresh expandable list, with one always-open
 * header per registration date and one row per student. initData posts the page request at ten
 * rows per page. onConectOver parses the reply's "list" array into rows, groups them by regdate
 * into the shared group and child lists, hands copies of those outer lists to the inner Adapter,
 * and re-applies list settings through initList. A pull from the start, the refresh_image click
 * and a successful remove-student reply all clear the shared lists and reset page to 0, so page 1
 * is fetched again; a pull from the end fetches the next page and appends it. Taps on a row find
 * their student from a "group:child" tag on the tapped view and open a detail or order screen.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.CircularImage;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SuperActivity supplies the callbacks overridden here; onConectOver uses ex_list and adapter, so
 * initView has to have run before the first reply is handled.
 */
public class MineStudentActivity extends SuperActivity {
    /**
     * The ExpandableListView itself comes from getRefreshableView(), while modes, refresh
     * completion and the refresh listener are set on this wrapper.
     */
    private PullToRefreshExpandableListView ex_list;
    /**
     * Shows the loading view from onCreate and onClickRefresh until onConectOver ends it, and also
     * shows the empty and retry states.
     */
    private LoadProgressManager loadProgressManager;
    /**
     * This is 0 before the first request, then the last page number sent. A failed request gives
     * its number back.
     */
    int page = 0;
    Adapter adapter;
    int groupSize;
    /**
     * Date headers in display order, with no duplicates; group.get(i) heads the rows in
     * child.get(i), so the two lists are always changed together.
     */
    List<String> group = new ArrayList<String>();
    List<List<CommonDataInfo>> child = new ArrayList<List<CommonDataInfo>>();
    /**
     * Rows of the response being handled; every key of map points to this one list, so it is
     * cleared along with map before each load.
     */
    List<CommonDataInfo> pageRows = new ArrayList<CommonDataInfo>();
    /**
     * Rows parsed from the current response only; it is cleared before every request so earlier
     * pages are not grouped twice.
     */
    List<CommonDataInfo> commonList = new ArrayList<CommonDataInfo>();
    Map<String, List<CommonDataInfo>> map = new LinkedHashMap<String, List<CommonDataInfo>>();
    /**
     * Set by initData when a page request is sent and cleared by onConectOver for a reply of
     * either type; while it is set, initData only ends the pull animation and shows a toast.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_layout);
        // 将此activity添加到容器中
        MyApplication.addActivity(this);
        loadProgressManager = new LoadProgressManager(this, this);
        // The progress view starts before initData so that it covers the first page request.
        loadProgressManager.start();
        initData();
    }

    /**
     * Called after each non-empty page is shown; collapsing then expanding each index opens every
     * group, including groups added by the latest page, and the refresh listener is set again on
     * every call.
     */
    public void initList() {
        // A cache color hint of 0 is transparent, so scrolling does not paint a solid background
        // behind the rows.
        ex_list.getRefreshableView().setCacheColorHint(0);
        // No group indicator arrow is drawn, since the groups never collapse.
        ex_list.getRefreshableView().setGroupIndicator(null);
        ex_list.getRefreshableView().setDivider(null);

        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            ex_list.getRefreshableView().collapseGroup(i);
            ex_list.getRefreshableView().expandGroup(i);
        }
        // 消费分组点击, 分组始终保持展开
        ex_list.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // 设置刷新
        ex_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        page = 0;
                        commonList.clear();
                        // 解决重复加载的问题
                        group.clear();
                        child.clear();
                        pageRows.clear();
                        map.clear();
                        initData();
                        break;
                    // page is not reset, so initData asks for the next page. group and child are
                    // kept, so the new page's groups are appended after the existing ones (a date
                    // already shown takes its new rows).
                    // commonList, pageRows and map are cleared so only the new rows are grouped.
                    case PULL_FROM_END:
                        commonList.clear();
                        pageRows.clear();
                        map.clear();
                        initData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts a request to remove the given member id from this coach's saved students; the reply
     * arrives in onConectOver as cancle_collect_student, and a success reloads the list from page
     * 1.
     */
    public void cancleCollectStudent(final String id) {
        // 取消收藏学员(删除)
        String url = GardetraDefine.getUrl(GardetraDefine.cancle_collect_student);
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        dataMap.put("member", id);
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.cancle_collect_student, this);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    // 标题处理
    public void initTitle() {
        TitleManager titleManager = new TitleManager(this, "", this);
        titleManager.HideImageView(TitleManager.RIGHT_INDEX);

        // titleflag is false when the launching intent carries no such extra, which selects the
        // second left title text.
        boolean titleflag = getIntent().getBooleanExtra("titleflag", false);
        if (titleflag) {
            titleManager.changeText(TitleManager.LEFT_INDEX, "学员");
        } else {
            titleManager.changeText(TitleManager.LEFT_INDEX, "收藏学员");
        }

    }

    @Override
    // 控件初始化
    public void initView() {
        ex_list = (PullToRefreshExpandableListView) findViewById(R.id.ex_list);

        // The adapter starts empty; rows reach it only through updateAdapter in onConectOver.
        adapter = new Adapter();
        ex_list.getRefreshableView().setAdapter(adapter);
    }

    // 数据初始化
    private void initData() {

        // A pull that arrives while a request is pending is ended at once, so the pull indicator
        // does not stay open.
        if (isLoading) {
            ex_list.onRefreshComplete();
            ToastUtils.showShortToast("正在加载...");
        } else {
            isLoading = true;
            String url = GardetraDefine.getUrl(GardetraDefine.schedule_student);
            Map<String, Object> dataMap = new HashMap<String, Object>();
            // The coach id comes from the logged-in user; the same id is sent as "coach" in
            // cancleCollectStudent.
            dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
            // page is incremented before it is sent, so it holds the last requested page number
            // (onConectOver rolls a failed one back). After a reset to 0 the next request is page 1.
            page++;
            dataMap.put("page", page + "");
            // This page size of 10 has to match the check in onConectOver, where a reply with
            // fewer than 10 rows is treated as the last page.
            dataMap.put("numofpage", "10");
            // The reply comes back through onConectOver with type schedule_student.
            NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.schedule_student, this);
        }
    }

    @Override
    // 点击事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                finish();
                break;
            case R.id.refresh_image:
                onClickRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConectOver(NetDataDecode decode, int type) {
        // These three steps run for every reply, successful or not and of either type, so neither
        // the pull indicator nor the progress view stays up after a response.
        isLoading = false;
        ex_list.onRefreshComplete();
        loadProgressManager.end();
        if (type == GardetraDefine.schedule_student) {
            if (decode.isLoadOk()) {
                CommonDataInfo info = decode.getDataInfo();
                // A reply with no "list" array, or an empty one, goes to the empty-page branches
                // below.
                JSONArray jsonArray = info.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // JSONObject.get throws when a key is missing, and this cast throws
                            // when id is not a JSON string, so such a row is skipped by the catch
                            // and the rest of the page still loads; a JSON null in the other
                            // fields becomes the text "null".
                            String id = (String) obj.get("id");
                            String name = String.valueOf(obj.get("name"));
                            String sex = String.valueOf(obj.get("sex"));
                            String pic = String.valueOf(obj.get("pic"));
                            String regdate = String.valueOf(obj.get("regdate"));
                            String quantity = String.valueOf(obj.get("quantity"));
                            String expendnum = String.valueOf(obj.get("expendnum"));
                            CommonDataInfo dataInfo = new CommonDataInfo();
                            dataInfo.put("id", id);
                            dataInfo.put("name", name);
                            dataInfo.put("sex", sex);
                            dataInfo.put("pic", pic);
                            dataInfo.put("regdate", regdate);
                            dataInfo.put("quantity", quantity);
                            dataInfo.put("expendnum", expendnum);
                            commonList.add(dataInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Every regdate key points at the same pageRows, which by the end holds all rows
                    // of this page. The LinkedHashMap keeps keys in first-seen order, so groups
                    // follow the server's row order.
                    for (int i = 0; i < commonList.size(); i++) {
                        CommonDataInfo infor = commonList.get(i);
                        String regdate = infor.getString("regdate");
                        pageRows.add(commonList.get(i));
                        map.put(regdate, pageRows);
                    }

                    // The keys are walked in insertion order, and each date's rows are picked out
                    // of the shared list by comparing regdate again. For example, rows A(d1),
                    // B(d2), C(d1) give map keys d1 then d2; d1 collects A and C, and d2 collects
                    // B.
                    Iterator<Map.Entry<String, List<CommonDataInfo>>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, List<CommonDataInfo>> en = it.next();
                        String key = en.getKey();
                        List<CommonDataInfo> value = en.getValue();
                        // A date already shown from an earlier page takes this page's rows under
                        // its one header.
                        if (!group.contains(key)) {
                            group.add(key);
                            child.add(new ArrayList<CommonDataInfo>());
                        }
                        // indexOf finds the existing group or the one just added, so clist is the
                        // child list paired with key.
                        List<CommonDataInfo> clist = child.get(group.indexOf(key));
                        for (int i = 0; i < value.size(); i++) {
                            if (key.equals(value.get(i).getString("regdate"))) {
                                clist.add(value.get(i));
                            }
                        }
                    }

                    // A page shorter than 10 rows means no more pages, so only the pull from the
                    // start remains; a full page keeps both ends, so a pull from the end fetches
                    // the next page. If the last page has exactly 10 rows, the next, empty reply
                    // ends paging through the final else branch.
                    if (jsonArray.length() < 10) {
                        ex_list.setPullToRefreshEnabled(false);
                        ex_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        ex_list.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // updateAdapter copies only the outer lists; the inner child lists are the
                    // same objects the activity fills, and this call is what makes the view
                    // redraw.
                    adapter.updateAdapter(group, child);
                    // initList runs after the adapter update so that every new group already
                    // exists when it is expanded.
                    initList();
                } else if (page == 1) {
                    // An empty or missing "list" on the first page shows the empty state instead
                    // of updating the adapter.
                    loadProgressManager.showEmpty("亲,暂无数据哦");
                } else {
                    // An empty later page ends the list like a short page, and the rows already
                    // shown stay.
                    ex_list.setPullToRefreshEnabled(false);
                    ex_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else {
                // The page that failed is asked for again by the next load.
                page--;
                loadProgressManager.showRefresh(decode.getMessage());
            }
        } else if (type == GardetraDefine.cancle_collect_student) {
            // 取消收藏学员(删除)
            if (decode.isLoadOk()) {
                CommonDataInfo data_info = decode.getDataInfo();
                String result = data_info.getString("result");
                String info = data_info.getString("info");

                // A "result" of "0" means the removal succeeded; any other value shows the
                // server's "info" text instead.
                if (result.equals("0")) {
                    ToastUtils.showShortToast("您已删除该学员");
                    // 解决重复加载的问题
                    page = 0;
                    commonList.clear();
                    group.clear();
                    child.clear();
                    pageRows.clear();
                    map.clear();

                    // Reloading from page 1 rebuilds the list without the removed student.
                    initData();
                } else {
                    ToastUtils.showShortToast(info);
                }
            } else {
                ToastUtils.showShortToast(decode.getMessage());
            }
        }
    }

    public void onClickRefresh() {
        // Unlike the pull from the start, this path shows the progress view again while page 1
        // loads.
        loadProgressManager.start();
        // Resetting page makes initData request page 1, and the lists are cleared so it replaces
        // the groups instead of appending to them.
        page = 0;
        commonList.clear();
        group.clear();
        child.clear();
        pageRows.clear();
        map.clear();
        initData();
    }

    // 适配器
    class Adapter extends BaseExpandableListAdapter {
        /**
         * These shadow the activity's group and child fields: code inside Adapter, including the
         * order button listener, reads these copies, while clickHeader reads the activity's lists.
         */
        List<String> group = new ArrayList<String>();
        List<List<CommonDataInfo>> child = new ArrayList<List<CommonDataInfo>>();

        /**
         * The ids below are plain positions, which shift when rows change, so they are reported as
         * not stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * The adapter's lists are cleared first, so a null argument leaves the adapter empty and
         * returns before notifyDataSetChanged.
         */
        public void updateAdapter(List<String> group, List<List<CommonDataInfo>> child) {
            this.group.clear();
            this.child.clear();
            if (child == null || group == null) {
                return;
            }
            this.group.addAll(group);
            this.child.addAll(child);
            notifyDataSetChanged();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int position) {
            int size = 0;
            // An out-of-range position is caught here and counts as 0 children.
            try {
                size = child.get(position).size();
            } catch (Exception e) {
            }

            return size;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return getChildView(groupPosition, childPosition, convertView);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return group.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return getFatherView(groupPosition, convertView);
        }

        /**
         * The date header is inflated only when no recycled view is given, and its TextView is
         * kept in a holder tag, so a reused convertView only needs its text set.
         */
        public View getFatherView(int groupPosition, View convertView) {
            ViewFatherHolder holder;
            if (convertView == null) {
                holder = new ViewFatherHolder();
                convertView = LayoutInflater.from(MineStudentActivity.this).inflate(R.layout.student_father_list_item,
                        null);
                holder.text_date = (TextView) convertView.findViewById(R.id.text_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewFatherHolder) convertView.getTag();
            }
            holder.text_date.setText(group.get(groupPosition));
            return convertView;
        }

        /**
         * The holder is stored as the row view's tag, and each bind refills every field and
         * listener, so a recycled row never keeps the previous student's picture, name, counts or
         * click target.
         */
        public View getChildView(final int groupPosition, final int childPosition, View convertView) {
            ViewChildHolder holder;
            if (convertView == null) {
                holder = new ViewChildHolder();
                convertView = LayoutInflater.from(MineStudentActivity.this).inflate(R.layout.student_child_list_item,
                        null);
                holder.image_title = (CircularImage) convertView.findViewById(R.id.image_title);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                holder.text_shengyu = (TextView) convertView.findViewById(R.id.text_shengyu);
                holder.text_finish = (TextView) convertView.findViewById(R.id.text_finish);
                holder.text_order_button = (TextView) convertView.findViewById(R.id.text_order_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewChildHolder) convertView.getTag();
            }
            final CommonDataInfo infor = child.get(groupPosition).get(childPosition);
            String pic = infor.getString("pic");
            String name = infor.getString("name");
            String sex = infor.getString("sex");
            final String expendnum = infor.getString("expendnum");
            String quantity = infor.getString("quantity");
            if (TextUtils.isEmpty(pic)) {
                holder.image_title.setImageResource(R.drawable.default_avatar);
            } else {
                // On failure the default avatar is shown; on success the bitmap is cut down to a
                // 100 by 100 thumbnail before it is set.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView) view).setImageResource(R.drawable.default_avatar);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // extractThumbnail scales and center-crops to exactly 100 by 100; for
                        // example, a 400x300 photo keeps its middle 300x300 square, scaled down.
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(loadedImage, 100, 100);
                        ((ImageView) view).setImageBitmap(thumbnail);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                };
                ImageLoaderManager.getInstance().displayImage(pic, holder.image_title, null, imageLoadingListener, null);
            }
            // This "group:child" tag is read back at click time by clickHeader and the order
            // button; the fourth row under the second date gets the tag "1:3".
            holder.image_title.setTag(groupPosition + ":" + childPosition);
            holder.layout.setTag(groupPosition + ":" + childPosition);

            // 跳转
            MineStudentActivity.this.clickHeader(holder.image_title, holder.layout);

            holder.text_name.setText(name);
            // Only a trimmed value equal to the male text gets the men icon; any other value,
            // including "null", gets the female icon.
            if (sex.trim().equals("男")) {
                Drawable sexIcon = getResources().getDrawable(R.drawable.men);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the icon's
                // minimum size is set as its bounds first.
                sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
                holder.text_name.setCompoundDrawables(null, null, sexIcon, null);
            } else {
                Drawable sexIcon = getResources().getDrawable(R.drawable.female);
                sexIcon.setBounds(0, 0, sexIcon.getMinimumWidth(), sexIcon.getMinimumHeight());
                holder.text_name.setCompoundDrawables(null, null, sexIcon, null);
            }

            // The remaining count is quantity minus expendnum, and both must be integer text; for
            // example, quantity "20" and expendnum "5" show 15.
            holder.text_shengyu.setText((Integer.parseInt(quantity) - Integer.parseInt(expendnum)) + "");
            holder.text_finish.setText(expendnum);
            holder.text_order_button.setTag(groupPosition + ":" + childPosition);
            holder.text_order_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    int groupIndex = Integer.parseInt(tag.split(":")[0]);
                    int childIndex = Integer.parseInt(tag.split(":")[1]);
                    // The tagged indices pick the student from the Adapter's child list, and the
                    // order screen gets that student's id, name and picture.
                    CommonDataInfo infor = child.get(groupIndex).get(childIndex);
                    Intent intent = new Intent(MineStudentActivity.this, OrderActivity.class);
                    intent.putExtra("id", infor.getString("id"));
                    intent.putExtra("name", infor.getString("name"));
                    intent.putExtra("studentPic", infor.getString("pic"));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewFatherHolder {
            TextView text_date;
        }

        class ViewChildHolder {
            CircularImage image_title;
            LinearLayout layout;
            TextView text_name;
            TextView text_shengyu;
            TextView text_finish;
            TextView text_order_button;
        }
    }

    //点击头像跳转学员信息
    public void clickHeader(CircularImage image_title, LinearLayout layout) {
        image_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                int groupIndex = Integer.parseInt(tag.split(":")[0]);
                int childIndex = Integer.parseInt(tag.split(":")[1]);
                System.out.println(groupIndex + "...." + childIndex);
                CommonDataInfo infor = child.get(groupIndex).get(childIndex);
                Intent intent = new Intent(MineStudentActivity.this, StudentInforActivity.class);
                intent.putExtra("id", infor.getString("id"));
                startActivity(intent);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                int groupIndex = Integer.parseInt(tag.split(":")[0]);
                int childIndex = Integer.parseInt(tag.split(":")[1]);
                System.out.println(groupIndex + "...." + childIndex);
                CommonDataInfo infor = child.get(groupIndex).get(childIndex);
                Intent intent = new Intent(MineStudentActivity.this, StudentInforActivity.class);
                intent.putExtra("id", infor.getString("id"));
                startActivity(intent);
            }
        });
    }
}

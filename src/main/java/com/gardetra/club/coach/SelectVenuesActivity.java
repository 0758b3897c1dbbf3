/*
 * Lets a coach pick stores and course types, then posts the choices to the server before moving to
 * the next setup screen. On creation it sends two requests, one for the coach's store list and one
 * for the coach's course categories, and both answers come back through onConectOver. Store names
 * fill a GridAdapter, and categories are split by their "isgroup" value into two checkbox grids.
 * Checking a row in either grid adds its id to the shared listCoursetype. Tapping or left-swiping
 * the next label checks that at least one store and one course type are chosen, then calls
 * addData.
 */
package com.gardetra.club.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.MyApplication;
import com.gardetra.common.utils.GridAdapter;
import com.gardetra.common.utils.MyGridView;
import com.gardetra.common.utils.ToastUtils;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.LoadProgressManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.ProgressDialogManager;
import com.gardetra.decode.TitleManager;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectVenuesActivity extends SuperFragmentActivity {

    private MyGridView gridview_course;
    private MyGridView gridview_store;
    private MyGridView gridview_coath;
    private CheckBox checkbox_venue_sijiao;
    private TextView text_next;
    /**
     * Filled from the venues_list response. Each entry holds only a "name" and an "id" string,
     * copied from the server JSON.
     */
    private List<CommonDataInfo> storeList = new ArrayList<CommonDataInfo>();
    /**
     * Categories whose "isgroup" equals "1". They are shown in gridview_course through adapter.
     */
    private List<CommonDataInfo> courseList = new ArrayList<CommonDataInfo>();
    /**
     * Every category whose "isgroup" is not "1". They are shown in gridview_coath through
     * cadapter.
     */
    private List<CommonDataInfo> coachList = new ArrayList<CommonDataInfo>();
    private Adapter adapter;
    private CoachAdapter cadapter;
    private GridAdapter store_adapter;
    private TitleManager titleManager;
    private LoadProgressManager loadProgressManager;
    /**
     * Selected category ids, shared by both grids. Adapter and CoachAdapter add and remove ids
     * here, so addData sends one combined list.
     */
    private List<String> listCoursetype = new ArrayList<String>();
    /**
     * Reassigned from store_adapter.getlistStore() each time the user tries to go on. It is null
     * until then.
     */
    private List<String> listStore;
    boolean flag=false;
    /**
     * Set when the store response arrives, successful or not. Together with courseTypeFlag it
     * decides when the loading overlay ends.
     */
    private boolean storeFlag = false;
    private boolean courseTypeFlag = false;
    private LinearLayout linear_coath;
    private GestureDetector gestureDetector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_venues);
        //将当前的Activity添加到Activity List之中.
        MyApplication.addActivity(this);
        // Created before initData and initDataOther, because both call loadProgressManager.start()
        // right away.
        loadProgressManager = new LoadProgressManager(this, this);
        // Both requests are sent at once and may answer in either order. onConectOver uses the
        // type code to tell them apart.
        initData();
        initDataOther();

        gestureDetector = new GestureDetector(this,onGestureListener);
        text_next = (TextView) findViewById(R.id.next);
        text_next.setOnClickListener(this);
        // Touches on the label go to the gesture detector so a fling can act as "next". Plain taps
        // still reach onClick through the click listener above.
        text_next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        text_next.setText("<<<左滑进入下一步");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            {

                // Same validation as the LEFT branch of doResult. A change to one should be made
                // to the other. Only a non-empty store list is required here, and at least one
                // checked category in either grid.
                listStore = store_adapter.getlistStore();
                System.out.println("listStore:" + listStore.toString());
                System.out.println("listCoursetype:" + listCoursetype.toString());
                if (listStore != null && listStore.size() > 0) {
                    if (listCoursetype != null && listCoursetype.size() > 0) {
                        addData(listStore,listCoursetype);
                    } else {
                        ToastUtils.showShortToast("请至少选择一门课程");
                    }
                } else {
                    ToastUtils.showShortToast("请选择1-3家门店");
                }
            }
            break;
            // The title bar's left item closes this screen without submitting.
            case R.id.title_left_text:
                finish();
                break;
        }
    }


    /**
     * Posts the coach's user id to the venues_list endpoint. The reply arrives asynchronously in
     * onConectOver under the same type code.
     */
    public void initData() {
        loadProgressManager.start();
        String url = GardetraDefine.getUrl(GardetraDefine.venues_list);
        System.out.println("url:" + url);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.venues_list, this);
        System.out.println("dataMap:" + dataMap.toString());
    }


    /**
     * Shows a blocking wait dialog and posts the coach id with the chosen store ids and category
     * ids. onConectOver closes the dialog when the perfect_data reply arrives.
     */
    public void addData(List<String> store,List<String> coursetype) {
        ProgressDialogManager.showWaiteDialog(this, "正在上传...");
        String url = GardetraDefine.getUrl(GardetraDefine.perfect_data);
        Map<String, Object> data_map = new HashMap<String, Object>();
        data_map.put("coach", UserDataManager.getUserInstance().getUserId());
        data_map.put("storelist", store);
        data_map.put("coursetypelist", coursetype);
        NetDataDecode.loadDataPost(url, data_map, GardetraDefine.perfect_data, this);
    }
    /**
     * Requests the coach's course categories with the same coach id. Its reply is handled by the
     * coach_course_category branch.
     */
    public void initDataOther() {
        loadProgressManager.start();
        String url = GardetraDefine.getUrl(GardetraDefine.coach_course_category);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("coach", UserDataManager.getUserInstance().getUserId());
        NetDataDecode.loadDataPost(url, dataMap, GardetraDefine.coach_course_category, this);
    }

    /**
     * Single callback for all three requests, picked by type. The wait dialog is cancelled for
     * every reply, including the two load requests that never opened it.
     */
    @Override
    public void onConectOver(NetDataDecode decode, int type) {
        ProgressDialogManager.cancelWaiteDialog();

        if (type == GardetraDefine.venues_list) {
            // Set before checking success, so a failed store load still counts as finished and
            // cannot leave the overlay running.
            storeFlag = true ;

            if (decode.isLoadOk()) {
                // Each "list" element is read as an object with string "name" and "id". An element
                // that fails the cast or lookup is skipped, and the rest are still added.
                JSONArray jsonArray = decode.getDataInfo().getJSONArray("list");

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length() ; i++) {
                        try {
                            CommonDataInfo common = new CommonDataInfo();
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String name = (String) jsonObj.get("name");
                            String id = (String) jsonObj.get("id");
                            common.put("name", name);
                            common.put("id", id);
                            storeList.add(common);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // store_adapter must already exist, so this depends on initView having run
                    // before the reply arrives.
                    store_adapter.updateAdapter(storeList);
                }
            }


        } else if (type == GardetraDefine.coach_course_category) {
            courseTypeFlag = true;
            if (decode.isLoadOk()) {
                List<CommonDataInfo> data_info = decode.getList();
                if (data_info != null) {
                    for (int i = 0; i < data_info.size(); i++) {
                        // Example: categories with isgroup "1", "0", "1" put items 0 and 2 in
                        // courseList and item 1 in coachList.
                        if (data_info.get(i).getString("isgroup").equals("1")) {
                            courseList.add(data_info.get(i));
                        } else
                            coachList.add(data_info.get(i));
                    }
                    // Both grids are refreshed only when the list is non-null. On failure they
                    // stay empty.
                    adapter.updateAdapter(courseList);
                    cadapter.updateAdapter(coachList);
                }
            }

        } else if (type == GardetraDefine.perfect_data) {
            // Moves on only if the call succeeded and returned a data object. A success with no
            // data object does nothing.
            if (decode.isLoadOk()) {
                CommonDataInfo infor = decode.getDataInfo();
                if (infor != null) {
                    // Opens AddInformationEndActivity, then calls MyApplication.exit().
                    Intent intent = new Intent(this, AddInformationEndActivity.class);
                    startActivity(intent);
                    MyApplication.exit();
                }
            }else{
                ToastUtils.showShortToast("提交数据失败");
            }
        }
        else
            loadProgressManager.showRefresh(decode.getMessage());

        // loadProgressManager.start() ran twice, once per load request. It is ended once, only
        // after both load replies have set their flags.
        if(storeFlag&&courseTypeFlag) {
            loadProgressManager.end();
        }
    }


    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initTitle() {
        titleManager = new TitleManager(this, "", this);
        titleManager.HideImageView(TitleManager.RIGHT_INDEX);
        titleManager.changeText(TitleManager.LEFT_INDEX, "");
        // This screen is shown as step "3" in the title bar.
        titleManager.setStep("3");
    }

    @Override
    public void initView() {
        gridview_store = (MyGridView) findViewById(R.id.gridview_store);
        gridview_course = (MyGridView) findViewById(R.id.gridview_course);
        gridview_coath = (MyGridView) findViewById(R.id.gridview_coath);
        // Stores use the shared GridAdapter, which keeps its own selection returned by
        // getlistStore(). Both category grids use the inner adapters below.
        store_adapter = new GridAdapter(this);
        gridview_store.setAdapter(store_adapter);
        adapter = new Adapter();
        gridview_course.setAdapter(adapter);
        cadapter = new CoachAdapter();
        gridview_coath.setAdapter(cadapter);
    }


    //左滑右滑监听
    final int RIGHT = 0;

    /**
     * Action codes passed to doResult. Only LEFT submits; RIGHT just logs.
     */
    final int LEFT = 1;
    private GestureDetector.OnGestureListener onGestureListener=new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts as a leftward swipe when the finger ends more than 10 pixels left of
            // where it began and the horizontal speed is above 10. Example: a fling from x=300 to
            // x=120 at 500 px/s gives doResult(LEFT). Returning true consumes every fling.
            if(e1.getX()-e2.getX()>10&&Math.abs(velocityX)>10){
                doResult(LEFT);
            }else if(e2.getX()-e1.getX()>10&&Math.abs(velocityX)>10){
                doResult(RIGHT);
            }
            return true;
        }
    };
    public void doResult(int action) {
        switch (action) {
            case RIGHT:
                System.out.println("go right");
                break;
            case LEFT:
            {

                // Runs the same store and course check and submission as tapping next.
                listStore = store_adapter.getlistStore();
                System.out.println("listStore:" + listStore.toString());
                System.out.println("listCoursetype:" + listCoursetype.toString());
                if (listStore != null && listStore.size() > 0) {
                    if (listCoursetype != null && listCoursetype.size() > 0) {
                        addData(listStore,listCoursetype);
                    } else {
                        ToastUtils.showShortToast("请至少选择一门课程");
                    }
                } else {
                    ToastUtils.showShortToast("请选择1-3家门店");
                }

            }
            break;
        }
    }
    /**
     * Checkbox grid for group categories. Selection state lives in map_number by row position, and
     * the chosen ids go into the activity's shared listCoursetype.
     */
    class Adapter extends BaseAdapter {
        List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();
        /**
         * Counts selections plus one. It starts at 1 and rises or falls by one on each check or
         * uncheck.
         */
        int number = 1;
        /**
         * Row position to checked flag. A click or bind looks up the row's position here.
         */
        Map<Integer,Boolean> map_number = new HashMap<Integer, Boolean>();
        /**
         * Replaces the rows and marks positions 0 to size-1 as unchecked. A null list leaves the
         * adapter empty with no refresh.
         */
        public void updateAdapter(List<CommonDataInfo> list) {
            this.list.clear();
            if (list != null) {
                for(int i = 0; i < list.size(); i++) {
                    map_number.put(i, false);
                }
                this.list.addAll(list);
                this.notifyDataSetChanged();
            }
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
            ViewHolder holder;
            // Rows are inflated once and then reused, with the holder on the view's tag, so all
            // state must be set again below for each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectVenuesActivity.this).inflate(R.layout.select_venues_item, null);
                holder.checkbox_venues = (CheckBox) convertView.findViewById(R.id.checkbox_venues);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.text_name.setText(list.get(position).getString("typename"));




            // The row index is stored as the view tag, and the click handler reads it back with
            // parseInt.
            holder.layout_item.setTag(position);
            //根据CheckBox的选中状况，切换选中状态并刷新
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the row. Unchecking removes the id, and checking appends it. Then a
                    // refresh redraws the checkbox look.
                    int i = Integer.parseInt(v.getTag().toString());
                    if (map_number.get(position)) {
                        map_number.put(position, false);
                        listCoursetype.remove(list.get(i).getString("id"));
                        number--;
                    } else {
                        // Refuses a new check once number exceeds the row count. With 3 rows,
                        // number goes 1→2→3→4 after three checks, and a fourth check would then be
                        // refused.
                        if (number > list.size())
                            return;
                        map_number.put(position, true);
                        listCoursetype.add(list.get(i).getString("id"));
                        number++;

                    }
                    notifyDataSetChanged();
                }
            });


            // Same toggle on the checkbox itself, so a tap on either the box or the row behaves
            // the same.
            holder.checkbox_venues.setTag(position);
            //根据CheckBox的选中状况，切换选中状态并刷新
            holder.checkbox_venues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    if (map_number.get(position)) {
                        map_number.put(position, false);
                        listCoursetype.remove(list.get(i).getString("id"));
                        number--;
                    } else {
                        if (number > list.size())
                            return;
                        map_number.put(position, true);
                        listCoursetype.add(list.get(i).getString("id"));
                        number++;

                    }
                    notifyDataSetChanged();
                }
            });
            // Checked rows get the "on" background and highlight colour while number is at most
            // list.size()+1. Unchecked rows get the "off" look. An exception here, such as a
            // missing map entry, leaves the recycled view's previous look.
            try {
                if (map_number.get(position)) {
                    if (number <= list.size()+1) {
                        holder.checkbox_venues.setBackgroundResource(R.drawable.checkbox_on);
                        holder.text_name.setTextColor(getResources().getColor(R.color.dangtian));
                    }
                } else {
                    holder.checkbox_venues.setBackgroundResource(R.drawable.checkbox_off);
                    holder.text_name.setTextColor(getResources().getColor(R.color.color_deep_grey));
                }
            } catch (Exception e) {

            }
            return convertView;
        }
        class ViewHolder {
            CheckBox checkbox_venues;
            TextView text_name;
            LinearLayout layout_item;
        }
    }
    /**
     * Same checkbox grid for the non-group categories in coachList. It keeps its own number and
     * map_number but writes into the same listCoursetype as Adapter.
     */
    class CoachAdapter extends BaseAdapter {
        List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();
        /**
         * Same counter rule as in Adapter, kept apart from it. It starts at 1 and moves by one per
         * check or uncheck.
         */
        int number = 1;
        Map<Integer,Boolean> map_number = new HashMap<Integer, Boolean>();
        /**
         * Resets positions 0 to size-1 to unchecked and swaps in the new rows. Nothing happens for
         * null.
         */
        public void updateAdapter(List<CommonDataInfo> list) {
            this.list.clear();
            if (list != null) {
                for(int i = 0; i < list.size(); i++) {
                    map_number.put(i, false);
                }
                this.list.addAll(list);
                this.notifyDataSetChanged();
            }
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectVenuesActivity.this).inflate(R.layout.select_venues_item, null);
                holder.checkbox_venues = (CheckBox) convertView.findViewById(R.id.checkbox_venues);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.text_name.setText(list.get(position).getString("typename"));




            // As in Adapter, the tag holds the position. Toggling here also adds or removes the
            // category id in the shared listCoursetype.
            holder.layout_item.setTag(position);
            //根据CheckBox的选中状况，切换选中状态并刷新
            holder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    if (map_number.get(position)) {
                        map_number.put(position, false);
                        listCoursetype.remove(list.get(i).getString("id"));
                        number--;
                    } else {
                        // With N rows, number reaches N+1 only after every row is checked. That is
                        // when further checks are refused.
                        if (number > list.size())
                            return;
                        map_number.put(position, true);
                        listCoursetype.add(list.get(i).getString("id"));
                        number++;

                    }
                    notifyDataSetChanged();
                }
            });


            holder.checkbox_venues.setTag(position);
            //根据CheckBox的选中状况，切换选中状态并刷新
            holder.checkbox_venues.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    if (map_number.get(position)) {
                        map_number.put(position, false);
                        listCoursetype.remove(list.get(i).getString("id"));
                        number--;
                    } else {
                        if (number > list.size())
                            return;
                        map_number.put(position, true);
                        listCoursetype.add(list.get(i).getString("id"));
                        number++;

                    }
                    notifyDataSetChanged();
                }
            });
            // Picks the on or off styling from map_number for this position. Any exception is
            // swallowed, so the row keeps its recycled look.
            try {
                if (map_number.get(position)) {
                    if (number <= list.size()+1) {
                        holder.checkbox_venues.setBackgroundResource(R.drawable.checkbox_on);
                        holder.text_name.setTextColor(getResources().getColor(R.color.dangtian));
                    }
                } else {
                    holder.checkbox_venues.setBackgroundResource(R.drawable.checkbox_off);
                    holder.text_name.setTextColor(getResources().getColor(R.color.color_deep_grey));
                }
            } catch (Exception e) {

            }
            return convertView;
        }
        class ViewHolder {
            CheckBox checkbox_venues;
            TextView text_name;
            LinearLayout layout_item;
        }
    }
}

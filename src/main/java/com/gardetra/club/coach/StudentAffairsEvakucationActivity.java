/*
 * Shows one post and its comments. initView reads the post's text, author, time, like count,
 * picture URLs and comment list from the launching intent. It fills the header views that
 * EvalucationListView exposes, and gives the comment list and the picture grid their own adapters.
 * No network request is made, so onConectOver stays empty and everything shown comes from the
 * intent extras. MyListAdapter renders each comment row from a CommonDataInfo, while
 * GridAdapterOne renders the picture URLs and opens BigImageActivity on a tapped image. The
 * title's left text closes the screen through onClick.
 */
package com.gardetra.club.coach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetra.common.utils.CircularImage;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.ImageLoaderManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.TitleManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.EvalucationListView;

public class StudentAffairsEvakucationActivity extends SuperActivity {

    private TitleManager titleManager;
    private MyListAdapter listAdapter;
    /**
     * Supplies both the comment rows and the header widgets (avatar, name, time, content, like
     * count, picture grid), which initView and updataAdapter write to directly.
     */
    private EvalucationListView xlistview;
    private Intent intent;
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_affairs_evalucation);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConectOver(NetDataDecode netData, int id) {

    }

    @Override
    public void initTitle() {
        titleManager = new TitleManager(this, "", this);
        titleManager.HideImageView(TitleManager.RIGHT_INDEX);
        titleManager.changeText(TitleManager.LEFT_INDEX, "查看评论");
    }

    @Override
    public void initView() {
        intent = getIntent();
        // Both lists arrive as Serializable extras and are cast unchecked. The caller must put
        // listParise, because its size is read on the next line before any null check.
        List<String> listPic = (List<String>) intent.getSerializableExtra("listPic");
        List<CommonDataInfo> listParise = (List<CommonDataInfo>) intent.getSerializableExtra("listParise");
        System.out.println("listParise:" + listParise.size());
        id = intent.getStringExtra("id");

        String time = intent.getStringExtra("time");
        String content = intent.getStringExtra("content");
        String membername = intent.getStringExtra("membername");
        String memberpic = intent.getStringExtra("memberpic");
        String qpnum = intent.getStringExtra("qpnum");
        System.out.println("qpnum:" + qpnum);

        xlistview = (EvalucationListView) findViewById(R.id.xlistview);
        listAdapter = new MyListAdapter(listParise);
        xlistview.setAdapter(listAdapter);

        ImageLoaderManager.getInstance().displayImage(memberpic, xlistview.imageView_header, 0, 0);
        xlistview.text_name.setText(membername);
        xlistview.text_time.setText(time);
        xlistview.text_contexts.setText(content);
        // A missing or empty count is shown as 0. For example, qpnum "12" shows 12, while null or
        // "" shows 0.
        if (qpnum == null || qpnum.equals("")) {
            xlistview.text_good_number.setText("0");
        } else {

            xlistview.text_good_number.setText(qpnum);
        }


        // listPic is handed to the grid adapter as is, so the grid and the BigImageActivity launch
        // share this same list object.
        GridAdapterOne gridAdapterOne = new GridAdapterOne(listPic);
        xlistview.gridone.setAdapter(gridAdapterOne);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Keeps the comment list by reference, replacing the initial empty ArrayList. Rows are read
     * straight from pariselist by position, and getItem and getItemId return fixed placeholders,
     * so nothing should rely on them.
     */
    public class MyListAdapter extends BaseAdapter {
        List<CommonDataInfo> pariselist = new ArrayList<CommonDataInfo>();

        public MyListAdapter(List<CommonDataInfo> pariselist) {
            this.pariselist = pariselist;
        }

        /**
         * Appends a page of comments after the current ones, then rewrites the header count with
         * the new total and scrolls to the end. With 3 rows and 2 new ones, the count text becomes
         * 5 and the selection moves to position 5. A null argument changes nothing.
         */
        public void updataAdapter(List<CommonDataInfo> arr) {
            if (arr != null) {
                pariselist.addAll(pariselist.size(), arr);
                xlistview.text_good_number.setText(pariselist.size() + "");
                notifyDataSetChanged();
                xlistview.setSelection(pariselist.size());

            }
        }


        @Override
        public int getCount() {
            return pariselist.size();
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
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // views are found once and kept in the holder stored as its tag.
            EvalucationViewHolder evalucationViewHolder;
            if (convertView == null) {
                evalucationViewHolder = new EvalucationViewHolder();
                convertView = LayoutInflater.from(StudentAffairsEvakucationActivity.this).inflate(R.layout.space_all_evalucation_list_items, null);
                evalucationViewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                evalucationViewHolder.text_context = (TextView) convertView.findViewById(R.id.text_context);
                evalucationViewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
                evalucationViewHolder.text_reply = (TextView) convertView.findViewById(R.id.text_reply);
                convertView.setTag(evalucationViewHolder);
            } else {

                evalucationViewHolder = (EvalucationViewHolder) convertView.getTag();
            }

            // Any exception while reading the row's fields is only printed, and the row's views
            // then keep whatever text they held before.
            try {
                String regdate = pariselist.get(position).getString("regdate");
                String membername = pariselist.get(position).getString("membername");
                pariselist.get(position).getString("memberpic");
                String content = pariselist.get(position).getString("content");
                pariselist.get(position).getString("id");
                evalucationViewHolder.text_context.setText(content);
                evalucationViewHolder.text_time.setText(regdate);
                // When membername is null, the name view is emptied, so a recycled row does not
                // keep the previous row's name.
                if (membername != null)

                {

                    evalucationViewHolder.text_name.setText(membername);
                } else {
                    evalucationViewHolder.text_name.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The position is stored on the reply view as a tag; the click listener below does not
            // read it.
            evalucationViewHolder.text_reply.setTag(position);

            evalucationViewHolder.text_reply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping reply toggles the soft keyboard with HIDE_NOT_ALWAYS, then asks the
                    // input method to show it for the tapped view.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.showSoftInput(v, 0);
                }
            });

            return convertView;
        }

    }

    /**
     * Holds the views looked up once per inflated row, so recycled rows skip findViewById.
     */
    public class EvalucationViewHolder {
        CircularImage imageView_header;
        TextView text_name;
        TextView text_reply;
        TextView text_context, text_time;
    }


    /**
     * Renders each picture URL as a grid cell and opens the tapped picture in BigImageActivity.
     * Like MyListAdapter, it keeps the given list by reference.
     */
    public class GridAdapterOne extends BaseAdapter {
        List<String> list = new ArrayList<String>();

        public GridAdapterOne() {

        }

        public GridAdapterOne(List<String> list) {
            this.list = list;
        }

        /**
         * Replaces the contents in place, so the caller's original list is also emptied and
         * refilled. With a null argument the list is left empty and no change notification is
         * sent.
         */
        public void updateAdapter(List<String> arr) {
            list.clear();
            if (arr != null) {
                list.addAll(arr);
                notifyDataSetChanged();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(StudentAffairsEvakucationActivity.this)
                        .inflate(R.layout.gridview_one_items, null, false);
                holder = new ViewHolder();
                holder.imageview_one = (ImageView) convertView.findViewById(R.id.imageview_one);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            String picurl = list.get(position);
            // The position is stored as a tag so the load listener, which only receives the view,
            // can read it back once the image arrives.
            holder.imageview_one.setTag(position);
            ImageLoaderManager.getInstance().displayImage(picurl, holder.imageview_one, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                // On failure the cell shows empty_photo and gets no click listener from this load.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.empty_photo);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The tag set before loading is parsed back into the index. For the third
                    // picture the tag is 2, so BigImageActivity gets item 2 together with the
                    // whole URL list.
                    final int item = Integer.parseInt(view.getTag() + "");
                    ((ImageView) view).setImageBitmap(loadedImage);
                    // The click handler is attached only once the image has loaded, so a cell
                    // becomes clickable only after its picture appears.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(StudentAffairsEvakucationActivity.this, BigImageActivity.class);
                            intent.putExtra("item", item);
                            // The cast requires the list's implementation to be Serializable for
                            // the extra to be stored.
                            intent.putExtra("list", (Serializable) list);
                            startActivity(intent);

                        }
                    });

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, null);


            return convertView;
        }

        public class ViewHolder {
            ImageView imageview_one;
        }


    }

}

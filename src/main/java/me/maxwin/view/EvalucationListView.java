/*
 * Builds, in code, one unselectable header row for a ListView: an avatar beside name and time, a
 * text body, a three-column picture grid and a right-aligned like count. Each constructor runs the
 * same build, so the header exists however the view is created. Callers fill the public views
 * directly, and rows supplied by an adapter follow below the header.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView of comments under a post header: author avatar and name, time, text, a picture grid
 * showing all its rows, and the like count.
 */
public class EvalucationListView extends ListView {

	public ImageView imageView_header;
	public TextView text_name;
	public TextView text_time;
	public TextView text_contexts;
	public TextView text_good_number;
	public GridView gridone;

	public EvalucationListView(Context context) {
		super(context);
		initPost(context);
	}

	public EvalucationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPost(context);
	}

	public EvalucationListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPost(context);
	}

	private void initPost(Context context) {
		// Ten dp in pixels through XListView's helper; half of it spaces the grid cells.
		int pad = XListView.dp(context, 10);
		LinearLayout post = new LinearLayout(context);
		post.setOrientation(LinearLayout.VERTICAL);
		post.setPadding(pad, pad, pad, pad);

		LinearLayout author = new LinearLayout(context);
		author.setGravity(Gravity.CENTER_VERTICAL);
		imageView_header = new ImageView(context);
		imageView_header.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int size = XListView.dp(context, 45);
		author.addView(imageView_header, new LinearLayout.LayoutParams(size, size));
		LinearLayout names = new LinearLayout(context);
		names.setOrientation(LinearLayout.VERTICAL);
		names.setPadding(pad, 0, 0, 0);
		text_name = new TextView(context);
		names.addView(text_name);
		text_time = new TextView(context);
		names.addView(text_time);
		author.addView(names);
		post.addView(author);

		text_contexts = new TextView(context);
		text_contexts.setPadding(0, pad, 0, pad);
		post.addView(text_contexts);

		// Inside a list, a GridView left to measure itself would get a limited height and scroll
		// on its own.
		gridone = new GridView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Asking with AT_MOST and a huge height makes the grid report the full height of
				// all its rows; the shift by two keeps the size within the bits a MeasureSpec
				// holds, since its top two bits carry the mode.
				super.onMeasure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		gridone.setNumColumns(3);
		gridone.setHorizontalSpacing(pad / 2);
		gridone.setVerticalSpacing(pad / 2);
		post.addView(gridone);

		LinearLayout good = new LinearLayout(context);
		good.setGravity(Gravity.END);
		TextView label = new TextView(context);
		label.setText("赞 ");
		good.addView(label);
		text_good_number = new TextView(context);
		good.addView(text_good_number);
		post.addView(good);

		// With false the post row cannot be selected, and because headers come before adapter
		// items, adapter position 0 sits at list position 1.
		addHeaderView(post, null, false);
	}
}

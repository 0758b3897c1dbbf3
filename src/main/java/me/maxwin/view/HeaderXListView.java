/*
 * Adds a one-line summary row under the pull-to-refresh header inherited from XListView: a label,
 * a count field, a unit label and a name field laid out horizontally. Callers set the text of
 * mHeaderView's two fields.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView with a summary header showing the total order count and the student's name.
 */
public class HeaderXListView extends XListView {

	public static class CountHeaderView extends LinearLayout {
		public TextView text_count;
		public TextView text_name;

		public CountHeaderView(Context context) {
			super(context);
			int pad = dp(context, 10);
			setPadding(pad, pad, pad, pad);
			TextView label = new TextView(context);
			label.setText("订单总数");
			addView(label);
			text_count = new TextView(context);
			addView(text_count);
			TextView unit = new TextView(context);
			unit.setText("单");
			addView(unit);
			text_name = new TextView(context);
			addView(text_name);
		}
	}

	public CountHeaderView mHeaderView;

	public HeaderXListView(Context context) {
		super(context);
		initCountHeader(context);
	}

	public HeaderXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCountHeader(context);
	}

	public HeaderXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCountHeader(context);
	}

	private void initCountHeader(Context context) {
		mHeaderView = new CountHeaderView(context);
		// Runs after the XListView constructor has added the refresh header, so this row sits
		// second, under it, and false keeps it unselectable.
		addHeaderView(mHeaderView, null, false);
	}
}

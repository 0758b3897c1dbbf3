package com.gardetra.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FreeSetViewHeight {

	/**
	 * Makes listView exactly as tall as all its adapter's rows and dividers, so it shows every row
	 * inside a scrolling parent. Call after setAdapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Rows wrap their text at the list's width once it is known.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = total + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}
}

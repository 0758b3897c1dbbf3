package com.gardetra.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.club.coach.R;

/**
 * A list row that slides left to show its delete menu. The children given in XML are the row
 * content and the menu (id mMenuView): the content is stretched to the row's width and the menu
 * waits beyond the right edge. Released past half the menu's width, the row settles open;
 * otherwise it settles closed. The row's views are looked up by id after inflation.
 */
public class MySlideDeleteView extends HorizontalScrollView {

	public CircularImage image_title;
	public TextView text_name;
	public TextView text_shengyu;
	public TextView text_finish;
	public TextView text_order_button;
	public View mMenuView;

	/** Holds the content and the menu side by side. */
	private final LinearLayout inner;
	/** Holds every child from XML except the menu. */
	private LinearLayout content;

	public MySlideDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(inner, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	// A HorizontalScrollView takes one child; the children from XML go into the inner row.
	@Override
	public void addView(View child) {
		addView(child, -1, generateDefaultLayoutParams());
	}

	@Override
	public void addView(View child, int index) {
		addView(child, index, generateDefaultLayoutParams());
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		addView(child, -1, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		inner.addView(child, index, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenuView = findViewById(R.id.mMenuView);
		image_title = (CircularImage) findViewById(R.id.image_title);
		text_name = (TextView) findViewById(R.id.text_name);
		text_shengyu = (TextView) findViewById(R.id.text_shengyu);
		text_finish = (TextView) findViewById(R.id.text_finish);
		text_order_button = (TextView) findViewById(R.id.text_order_button);

		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < inner.getChildCount();) {
			View child = inner.getChildAt(i);
			if (child == mMenuView) {
				i++;
			} else {
				inner.removeViewAt(i);
				content.addView(child, child.getLayoutParams());
			}
		}
		inner.addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (content != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& content.getLayoutParams().width != width) {
			content.getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean handled = super.onTouchEvent(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mMenuView != null) {
			int menuWidth = mMenuView.getWidth();
			smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
			return true;
		}
		return handled;
	}
}

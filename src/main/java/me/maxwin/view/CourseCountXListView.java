package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView with a month calendar header (CourseCountXListViewHeader) above the course rows.
 */
public class CourseCountXListView extends XListView {

	private CourseCountXListViewHeader mHeadView;

	public CourseCountXListView(Context context) {
		super(context);
		initCalendar(context);
	}

	public CourseCountXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCalendar(context);
	}

	public CourseCountXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCalendar(context);
	}

	private void initCalendar(Context context) {
		mHeadView = new CourseCountXListViewHeader(context);
		addHeaderView(mHeadView, null, false);
	}

	public CourseCountXListViewHeader getHeadView() {
		return mHeadView;
	}

	/**
	 * Marks the days with courses. The four arrays run in parallel; null clears the marks.
	 */
	public void setSchedule(String[] years, String[] months, String[] days, String[] counts) {
		mHeadView.setSchedule(years, months, days, counts);
	}
}

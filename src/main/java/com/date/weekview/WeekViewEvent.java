package com.date.weekview;

import java.util.Calendar;

/**
 * One event of a WeekView: an id the app keys its records by, a name drawn in the event, its
 * start and end, and its colour.
 */
public class WeekViewEvent {

	private final long mId;
	private final String mName;
	private final Calendar mStartTime;
	private final Calendar mEndTime;
	private int mColor;

	public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
		mId = id;
		mName = name;
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getEndTime() {
		return mEndTime;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}
}

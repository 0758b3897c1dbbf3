/*
 * Draws a scrollable time grid with one column per day, counted from the day held in mToday, and
 * one row for each of the 24 hours, with events drawn into their days. Touches go through
 * onTouchEvent to a GestureDetector that moves mOriginX and mOriginY, while a Scroller animates
 * flings and the snap to a column edge through computeScroll. Every draw and every tap first calls
 * layoutEvents. It pulls the month lists through monthLists, sorts the events into days relative
 * to the first visible day, and rebuilds the parallel lists mShownEvents and mShownRects, which
 * eventAt then hit-tests.
 */
package com.date.weekview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A time grid with one column per day and one row per hour. It scrolls sideways through the days
 * and up and down through the hours. The events come from the MonthChangeListener, which is asked
 * for the month before, the month of and the month after the first day shown. The lists it returns
 * are kept as they are (not copied), so what the app puts in them later is what gets drawn.
 */
public class WeekView extends View {

	/**
	 * Called by monthLists for three months in turn. A null result, or the same list object
	 * returned for an earlier month in that round, is skipped.
	 */
	public interface MonthChangeListener {
		/** newMonth is 1-based. */
		List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
	}

	/**
	 * Receives the tapped event and a copy of its rectangle in view pixels, so changing the
	 * rectangle does not move the drawn event.
	 */
	public interface EventClickListener {
		void onEventClick(WeekViewEvent event, RectF eventRect);
	}

	public interface EventLongPressListener {
		void onEventLongPress(WeekViewEvent event, RectF eventRect);
	}

	/**
	 * dayIndex divides by this and rounds, so a 23- or 25-hour day around a clock change still
	 * counts as one day.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final int LINE_COLOR = 0xFFDDDDDD;
	private static final int HEADER_COLOR = 0xFFF5F5F5;
	private static final int TODAY_COLOR = 0xFFE6F0FF;
	private static final int TODAY_TEXT_COLOR = 0xFF2A7BE4;
	private static final int EVENT_COLOR = 0xFF9FC6E7;

	private static final Comparator<WeekViewEvent> BY_START = new Comparator<WeekViewEvent>() {
		@Override
		public int compare(WeekViewEvent a, WeekViewEvent b) {
			return a.getStartTime().compareTo(b.getStartTime());
		}
	};

	private MonthChangeListener mMonthChangeListener;
	private EventClickListener mEventClickListener;
	private EventLongPressListener mEventLongPressListener;

	/**
	 * Shared paint whose colour is set before each use; the hour lines reuse the LINE_COLOR left
	 * by the day-column loop, which runs at least once.
	 */
	private final Paint mPaint = new Paint();
	/**
	 * Its text size sets headerHeight and timeWidth, so changing it resizes the header and the
	 * time column as well as the labels.
	 */
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mDayFormat = new SimpleDateFormat("M/d EEE", Locale.getDefault());
	private final GestureDetector mDetector;
	private final Scroller mScroller;
	private final float mDensity;
	/**
	 * Fixed at 50dp, so the whole day is 24 * mHourHeight tall.
	 */
	private final float mHourHeight;

	private Calendar mToday;
	/**
	 * Never below 1. The drawing and layout loops cover mVisibleDays + 1 columns, so a column that
	 * is partly scrolled in is filled too.
	 */
	private int mVisibleDays = 3;
	private int mColumnGap;
	/** Day d's column starts at timeWidth() + mOriginX + d * columnWidth(); day 0 is today. */
	private float mOriginX;
	/** Vertical scroll of the hours, from minY() to 0. */
	private float mOriginY;
	/** 0 until a drag picks its direction, then 1 sideways or 2 up and down. */
	private int mScrollAxis;

	/**
	 * Lists returned by the listener, kept by reference and without the same object twice;
	 * layoutEvents reads them again on every draw.
	 */
	private final List<List<WeekViewEvent>> mLists = new ArrayList<List<WeekViewEvent>>();
	/**
	 * Key year * 12 + 0-based month of the fetch. Integer.MIN_VALUE matches no real key, so it
	 * forces the next fetch.
	 */
	private int mListsMonth = Integer.MIN_VALUE;
	/**
	 * Index i here matches index i of mShownRects; layoutEvents rebuilds both together.
	 */
	private final List<WeekViewEvent> mShownEvents = new ArrayList<WeekViewEvent>();
	private final List<RectF> mShownRects = new ArrayList<RectF>();

	public WeekView(Context context) {
		this(context, null);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mHourHeight = 50 * mDensity;
		mColumnGap = (int) (2 * mDensity);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mEventTextPaint.setTextSize(textSize);
		mEventTextPaint.setColor(Color.WHITE);
		mToday = startOfDay(Calendar.getInstance());
		mScroller = new Scroller(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true claims the gesture, so the detector goes on to deliver scroll,
				// fling and tap callbacks.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The first step of a drag fixes the axis. For example, dx 12 and dy 5 locks it
				// sideways, and later steps then move only that axis even if the finger turns.
				if (mScrollAxis == 0) {
					mScrollAxis = Math.abs(dx) > Math.abs(dy) ? 1 : 2;
				}
				if (mScrollAxis == 1) {
					// dx is positive when the finger moves left, so subtracting it shifts the
					// columns left and brings later days in.
					mOriginX -= dx;
				} else {
					mOriginY = clampY(mOriginY - dy);
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The fling runs only along the locked axis. X is practically unbounded, and Y is
				// held between minY() and 0.
				mScroller.fling((int) mOriginX, (int) mOriginY, mScrollAxis == 1 ? (int) vx : 0,
						mScrollAxis == 2 ? (int) vy : 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2,
						(int) minY(), 0);
				if (mScrollAxis == 1) {
					// A sideways fling is made to end on the nearest column edge, so it stops with
					// a whole day first.
					mScroller.setFinalX(snapX(mScroller.getFinalX()));
				}
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// eventAt lays the events out again before testing, so the hit matches the current
				// scroll.
				int i = eventAt(e.getX(), e.getY());
				if (i >= 0 && mEventClickListener != null) {
					mEventClickListener.onEventClick(mShownEvents.get(i), new RectF(mShownRects.get(i)));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = eventAt(e.getX(), e.getY());
				if (i >= 0 && mEventLongPressListener != null) {
					mEventLongPressListener.onEventLongPress(mShownEvents.get(i),
							new RectF(mShownRects.get(i)));
				}
			}
		});
	}

	public void setMonthChangeListener(MonthChangeListener listener) {
		mMonthChangeListener = listener;
		// Resetting the key makes the next draw ask the new listener.
		mListsMonth = Integer.MIN_VALUE;
		invalidate();
	}

	public void setOnEventClickListener(EventClickListener listener) {
		mEventClickListener = listener;
	}

	public void setEventLongPressListener(EventLongPressListener listener) {
		mEventLongPressListener = listener;
	}

	/** Shows today as the first column. */
	public void goToToday() {
		// Stopping the fling keeps computeScroll from overwriting the new origin. mToday is read
		// again, so a view kept past midnight moves on to the new date.
		mScroller.forceFinished(true);
		mToday = startOfDay(Calendar.getInstance());
		mOriginX = 0;
		invalidate();
	}

	/** The first day shown stays first. */
	public void setNumberOfVisibleDays(int days) {
		// For example, an origin of -300 with 100px columns gives day 3. With 150px columns the
		// origin becomes -450, so day 3 stays first.
		float day = -mOriginX / columnWidth();
		mVisibleDays = Math.max(1, days);
		mOriginX = -Math.round(day) * columnWidth();
		invalidate();
	}

	public void setColumnGap(int px) {
		mColumnGap = px;
		invalidate();
	}

	public void setTextSize(int px) {
		mTextPaint.setTextSize(px);
		invalidate();
	}

	public void setEventTextSize(int px) {
		mEventTextPaint.setTextSize(px);
		invalidate();
	}

	/** Forgets the lists it was given and asks the MonthChangeListener again. */
	public void notifyDatasetChanged() {
		// monthLists fetches again at once if a listener is set; without one, mLists stays empty.
		mListsMonth = Integer.MIN_VALUE;
		mLists.clear();
		monthLists();
		invalidate();
	}

	/**
	 * Changes the Calendar passed in and returns it, so callers pass a clone when the original
	 * must stay.
	 */
	private static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static int minutes(Calendar c) {
		// Minutes since midnight, for example 14:30 gives 870; seconds are ignored.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private Calendar dayAt(int day) {
		Calendar c = (Calendar) mToday.clone();
		c.add(Calendar.DATE, day);
		return c;
	}

	/** Days from today to the day of the given time. */
	private int dayIndex(Calendar time) {
		Calendar c = startOfDay((Calendar) time.clone());
		// Both values are midnights. For example, a start two days later at 09:15 gives 48 hours,
		// so the result is 2; past days give negative numbers.
		return (int) Math.round((c.getTimeInMillis() - mToday.getTimeInMillis()) / (double) DAY_MILLIS);
	}

	private float headerHeight() {
		return mTextPaint.getFontSpacing() + 8 * mDensity;
	}

	private float timeWidth() {
		return mTextPaint.measureText("00:00") + 8 * mDensity;
	}

	private float columnWidth() {
		// At least 1px, so it can be divided by before layout, when getWidth() is 0.
		return Math.max(1f, (getWidth() - timeWidth()) / mVisibleDays);
	}

	private float minY() {
		// For example, height 1000, header 40 and hours 150px tall give 960 - 3600 = -2640. If the
		// whole day fits, the result is 0 and there is no vertical scroll.
		return Math.min(0, getHeight() - headerHeight() - 24 * mHourHeight);
	}

	private float clampY(float y) {
		return Math.max(minY(), Math.min(0, y));
	}

	private int firstVisibleDay() {
		// floor counts a partly shown column. An origin of -250 with 100px columns gives 2, and an
		// origin of 30 gives -1.
		return (int) Math.floor(-mOriginX / columnWidth());
	}

	private int snapX(float x) {
		// Rounds to the nearest multiple of the column width: x = -260 with 100px columns gives
		// -300.
		return Math.round(Math.round(x / columnWidth()) * columnWidth());
	}

	/** The lists for the months around the first day shown, asked again when that month changes. */
	private List<List<WeekViewEvent>> monthLists() {
		Calendar month = dayAt(firstVisibleDay());
		int key = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
		// Fetches only when the month of the first visible day changes and a listener exists;
		// without a listener the key is not stored.
		if (key != mListsMonth && mMonthChangeListener != null) {
			mListsMonth = key;
			mLists.clear();
			// Moving to the 1st before stepping back keeps the month arithmetic from clamping a
			// 31st. The listener then gets the previous, current and next month, with 1-based
			// months.
			month.set(Calendar.DAY_OF_MONTH, 1);
			month.add(Calendar.MONTH, -1);
			for (int i = 0; i < 3; i++) {
				List<WeekViewEvent> list = mMonthChangeListener.onMonthChange(month.get(Calendar.YEAR),
						month.get(Calendar.MONTH) + 1);
				// Only identity is checked, so a list returned for two months is laid out once,
				// while equal but distinct lists are both kept.
				boolean known = list == null;
				for (List<WeekViewEvent> l : mLists) {
					known |= l == list;
				}
				if (!known) {
					mLists.add(list);
				}
				month.add(Calendar.MONTH, 1);
			}
		}
		return mLists;
	}

	/**
	 * Works out where the events of the days shown go. Events that overlap in a day share its
	 * column side by side.
	 */
	private void layoutEvents() {
		mShownEvents.clear();
		mShownRects.clear();
		int first = firstVisibleDay();
		List<List<WeekViewEvent>> days = new ArrayList<List<WeekViewEvent>>();
		for (int d = 0; d <= mVisibleDays; d++) {
			days.add(new ArrayList<WeekViewEvent>());
		}
		// An event is placed by its start day only, so one that began before the first shown
		// column is not drawn in later columns.
		for (List<WeekViewEvent> list : monthLists()) {
			for (int i = 0; i < list.size(); i++) {
				WeekViewEvent e = list.get(i);
				if (e != null && e.getStartTime() != null) {
					int d = dayIndex(e.getStartTime()) - first;
					if (d >= 0 && d <= mVisibleDays) {
						days.get(d).add(e);
					}
				}
			}
		}
		float colWidth = columnWidth();
		float top = headerHeight() + mOriginY;
		// For each side-by-side lane, holds the end minute of the last event put in that lane; it
		// is reused for each day.
		List<Integer> ends = new ArrayList<Integer>();
		for (int d = 0; d <= mVisibleDays; d++) {
			List<WeekViewEvent> day = days.get(d);
			Collections.sort(day, BY_START);
			int[] column = new int[day.size()];
			int[] end = new int[day.size()];
			ends.clear();
			// Packs events greedily into the first lane whose last event ends at or before this
			// start. For example, A 9:00–10:00 goes to lane 0, B 9:30–11:00 to lane 1 (600 > 570),
			// and C 10:00–10:30 back to lane 0 (600 is not > 600).
			for (int i = 0; i < day.size(); i++) {
				Calendar endTime = day.get(i).getEndTime();
				// An event with a null end, or one that ends on a later day, runs to minute 1440,
				// the bottom of the grid.
				end[i] = endTime == null || dayIndex(endTime) > first + d ? 24 * 60 : minutes(endTime);
				int c = 0;
				while (c < ends.size() && ends.get(c) > minutes(day.get(i).getStartTime())) {
					c++;
				}
				if (c == ends.size()) {
					ends.add(end[i]);
				} else {
					ends.set(c, end[i]);
				}
				column[i] = c;
			}
			float left = timeWidth() + mOriginX + (first + d) * colWidth;
			// Every event of the day gets the same width, set by the day's lane count. For
			// example, 120px with two lanes gives 60px, even for an event that overlaps nothing.
			float width = colWidth / Math.max(1, ends.size());
			for (int i = 0; i < day.size(); i++) {
				WeekViewEvent e = day.get(i);
				mShownEvents.add(e);
				mShownRects.add(new RectF(left + column[i] * width,
						top + minutes(e.getStartTime()) * mHourHeight / 60,
						left + (column[i] + 1) * width - mColumnGap, top + end[i] * mHourHeight / 60));
			}
		}
	}

	/** Index in mShownEvents of the event under the point, or -1. */
	private int eventAt(float x, float y) {
		if (x < timeWidth() || y < headerHeight()) {
			return -1;
		}
		layoutEvents();
		// Searches from the end, so where rectangles overlap, the one drawn last (on top) wins.
		for (int i = mShownRects.size() - 1; i >= 0; i--) {
			if (mShownRects.get(i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the first day shown. An old width of 100 and an origin of -300 give day 3, which
		// becomes -450 at a new width of 150. A clamped old width of 1 and an origin of 0 stay at
		// 0.
		float oldWidth = Math.max(1f, (oldw - timeWidth()) / mVisibleDays);
		mOriginX = -Math.round(-mOriginX / oldWidth) * columnWidth();
		// The scroll range changes with the height, so the vertical origin is clamped again.
		mOriginY = clampY(mOriginY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling and frees the axis lock. The parent is asked not to
			// intercept, so a scrolling parent does not take the drag.
			mScroller.forceFinished(true);
			mScrollAxis = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mDetector.onTouchEvent(event);
		// A sideways drag lifted with no fling running snaps to the nearest column edge. A fling
		// started by onFling during this same event already ends on an edge.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollAxis == 1 && mScroller.isFinished()) {
			mScroller.startScroll((int) mOriginX, (int) mOriginY, snapX(mOriginX) - (int) mOriginX, 0);
			postInvalidateOnAnimation();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, its integer positions are copied into the origins and another
		// frame is asked for.
		if (mScroller.computeScrollOffset()) {
			mOriginX = mScroller.getCurrX();
			mOriginY = mScroller.getCurrY();
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float header = headerHeight();
		float timeWidth = timeWidth();
		float colWidth = columnWidth();
		int first = firstVisibleDay();
		layoutEvents();

		canvas.save();
		// Clipping keeps lines and events that scroll under the header or the time column from
		// showing there.
		canvas.clipRect(timeWidth, header, getWidth(), getHeight());
		for (int d = first; d <= first + mVisibleDays; d++) {
			float left = timeWidth + mOriginX + d * colWidth;
			if (d == 0) {
				mPaint.setColor(TODAY_COLOR);
				canvas.drawRect(left, header, left + colWidth, getHeight(), mPaint);
			}
			mPaint.setColor(LINE_COLOR);
			canvas.drawLine(left, header, left, getHeight(), mPaint);
		}
		for (int h = 0; h < 24; h++) {
			float y = header + mOriginY + h * mHourHeight;
			canvas.drawLine(timeWidth, y, getWidth(), y, mPaint);
		}
		int pad = (int) (2 * mDensity);
		for (int i = 0; i < mShownEvents.size(); i++) {
			WeekViewEvent e = mShownEvents.get(i);
			RectF r = mShownRects.get(i);
			// Rectangles with no area, such as one whose end is not after its start or a lane
			// narrower than the gap, are skipped.
			if (r.width() <= 0 || r.height() <= 0) {
				continue;
			}
			// A colour of 0, which is also the default, falls back to EVENT_COLOR.
			mPaint.setColor(e.getColor() != 0 ? e.getColor() : EVENT_COLOR);
			canvas.drawRect(r, mPaint);
			String name = e.getName();
			// The name wraps to the rectangle width less the padding on both sides, and the clip
			// cuts off lines that run past the bottom.
			if (name != null && r.width() > 2 * pad) {
				StaticLayout text = StaticLayout.Builder.obtain(name, 0, name.length(), mEventTextPaint,
						(int) r.width() - 2 * pad).build();
				canvas.save();
				canvas.clipRect(r);
				canvas.translate(r.left + pad, r.top + pad);
				text.draw(canvas);
				canvas.restore();
			}
		}
		canvas.restore();

		// The header band and the time column are painted over the body afterwards, so scrolled
		// content never shows beneath them.
		mPaint.setColor(HEADER_COLOR);
		canvas.drawRect(0, 0, getWidth(), header, mPaint);
		canvas.drawRect(0, header, timeWidth, getHeight(), mPaint);
		// Half of ascent plus descent, which is negative; subtracting it centres a line of text on
		// a given y.
		float centre = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		canvas.save();
		canvas.clipRect(timeWidth, 0, getWidth(), header);
		for (int d = first; d <= first + mVisibleDays; d++) {
			mTextPaint.setColor(d == 0 ? TODAY_TEXT_COLOR : Color.DKGRAY);
			canvas.drawText(mDayFormat.format(dayAt(d).getTime()),
					timeWidth + mOriginX + (d + 0.5f) * colWidth, header / 2 - centre, mTextPaint);
		}
		canvas.restore();
		canvas.save();
		canvas.clipRect(0, header, timeWidth, getHeight());
		mTextPaint.setColor(Color.DKGRAY);
		for (int h = 0; h < 24; h++) {
			// The baseline sits about one text height below each hour line, so the label hangs
			// just under it. Locale.US keeps the digits ASCII.
			canvas.drawText(String.format(Locale.US, "%02d:00", h), timeWidth / 2,
					header + mOriginY + h * mHourHeight - 2 * centre, mTextPaint);
		}
		canvas.restore();
	}
}

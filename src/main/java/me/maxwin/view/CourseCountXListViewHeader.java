/*
 * Builds its whole layout in code as a vertical stack: the month title with < and >, the course
 * count line, three tabs, weekday names and six weeks of seven day cells. mYear and mMonth hold
 * the month shown; drawDays refills the 42 cells from them and from mCounts, which setSchedule
 * fills. The static year, month and day hold today and are rewritten by every new header, so all
 * headers share them.
 */
package me.maxwin.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetra.app.GardetraContextKeeper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Month calendar header of CourseCountXListView. It marks the days that have courses, shows the
 * month's course count and three filter tabs, and on a month change sends the
 * GardetraContextKeeper.GETDAY broadcast with String extras year, month (1-based) and day (the end
 * of the query range: today in the current month, else the month's last day).
 */
public class CourseCountXListViewHeader extends LinearLayout {

	/** Today's date, month 1-based; set when a header is created. */
	public static int year, month, day;

	private static final int MARK_COLOR = Color.rgb(255, 224, 178);
	private static final int TODAY_COLOR = Color.rgb(255, 102, 0);

	private int mYear, mMonth;
	/**
	 * Course counts keyed by unpadded "year-month-day", as key builds it.
	 */
	private final Map<String, String> mCounts = new HashMap<String, String>();
	/**
	 * 6 weeks × 7 days, enough for any month; cell index w * 7 + d is week w, weekday d counted
	 * from Sunday.
	 */
	private final TextView[] mDays = new TextView[42];
	private final LinearLayout[] mWeeks = new LinearLayout[6];
	private TextView text_date, text_count, text_one, text_two, text_three;

	public CourseCountXListViewHeader(Context context) {
		super(context);
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH) + 1;
		day = today.get(Calendar.DAY_OF_MONTH);
		mYear = year;
		mMonth = month;
		setOrientation(VERTICAL);
		int pad = XListView.dp(context, 8);

		LinearLayout title = row(context);
		TextView prev = cell(context, title, "<");
		text_date = cell(context, title, "");
		text_date.setTextSize(18);
		TextView next = cell(context, title, ">");
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		// Months below 10 get a leading zero, so month 3 ends in ".03".
		text_date.setText(mYear + "." + (mMonth < 10 ? "0" : "") + mMonth);

		text_count = new TextView(context);
		text_count.setGravity(Gravity.CENTER);
		addView(text_count);
		setCourseNumber(0);

		LinearLayout tabs = row(context);
		text_one = cell(context, tabs, "全部");
		text_one.setTextColor(TODAY_COLOR);
		text_two = cell(context, tabs, "已消课");
		text_three = cell(context, tabs, "未消课");

		LinearLayout week = row(context);
		String[] names = {"日", "一", "二", "三", "四", "五", "六"};
		for (String name : names) {
			cell(context, week, name);
		}
		for (int w = 0; w < 6; w++) {
			mWeeks[w] = row(context);
			for (int d = 0; d < 7; d++) {
				mDays[w * 7 + d] = cell(context, mWeeks[w], "");
			}
		}
		// Only the rows added so far exist at this point, and that is every row of the header.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setPadding(0, pad / 2, 0, pad / 2);
		}
		drawDays();
	}

	private LinearLayout row(Context context) {
		LinearLayout row = new LinearLayout(context);
		// Each row is appended as it is made, so the order of calls above is the order on screen.
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private static TextView cell(Context context, LinearLayout row, String text) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setText(text);
		// Weight 1 with zero width gives all cells in a row equal width.
		row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	public void setCourseNumber(int number) {
		text_count.setText("本月共 " + number + " 节课");
	}

	public void setTextDate(String date) {
		text_date.setText(date);
	}

	public TextView getOneView() {
		return text_one;
	}

	public TextView getTwoView() {
		return text_two;
	}

	public TextView getThreeView() {
		return text_three;
	}

	/** Parallel arrays of unpadded dates and course counts; any null clears the marks. */
	void setSchedule(String[] years, String[] months, String[] days, String[] counts) {
		mCounts.clear();
		if (years != null && months != null && days != null && counts != null) {
			int n = Math.min(Math.min(years.length, months.length), Math.min(days.length, counts.length));
			for (int i = 0; i < n; i++) {
				// Trimmed values are parsed as numbers, so " 03" and "3" give the same key; a
				// non-numeric value throws NumberFormatException.
				mCounts.put(key(Integer.parseInt(years[i].trim()), Integer.parseInt(months[i].trim()),
						Integer.parseInt(days[i].trim())), counts[i]);
			}
		}
		drawDays();
	}

	private static String key(int y, int m, int d) {
		return y + "-" + m + "-" + d;
	}

	private void changeMonth(int delta) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The calendar rolls the month over: month 1 with delta -1 sets month index -1, which
		// becomes December of the year before.
		c.set(mYear, mMonth - 1 + delta, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		text_date.setText(mYear + "." + (mMonth < 10 ? "0" : "") + mMonth);
		drawDays();
		int endDay = (mYear == year && mMonth == month) ? day : c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Intent intent = new Intent(GardetraContextKeeper.GETDAY);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getContext().getPackageName());
		intent.putExtra("year", String.valueOf(mYear));
		intent.putExtra("month", String.valueOf(mMonth));
		intent.putExtra("day", String.valueOf(endDay));
		getContext().sendBroadcast(intent);
	}

	private void drawDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth - 1, 1);
		// Column of day 1, 0 for Sunday to 6 for Saturday.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mDays.length; i++) {
			// With first 3, cell 3 shows day 1 and cells 0 to 2 stay blank.
			int d = i - first + 1;
			TextView cell = mDays[i];
			String count = (d >= 1 && d <= max) ? mCounts.get(key(mYear, mMonth, d)) : null;
			cell.setText(d >= 1 && d <= max ? d + (count != null ? "\n" + count + "节" : "") : "");
			cell.setBackgroundColor(count != null ? MARK_COLOR : Color.TRANSPARENT);
			// Today is highlighted only while its own month is shown.
			cell.setTextColor(mYear == year && mMonth == month && d == day ? TODAY_COLOR : Color.DKGRAY);
		}
		for (int w = 0; w < mWeeks.length; w++) {
			// A week shows only if it holds a day: with first 5 and 31 days, 36 cells are used and
			// all six weeks show; with first 0 and 28 days only four do.
			mWeeks[w].setVisibility(w * 7 < first + max ? VISIBLE : GONE);
		}
	}
}

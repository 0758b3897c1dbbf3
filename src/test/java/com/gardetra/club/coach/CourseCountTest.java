/*
 * Drives the course-count screen through the app's test base: it signs in, opens the screen from
 * the mine tab, and reads the calendar header's texts recursively. With those texts it checks
 * today's lesson count against the list, opens an order's details from a row, and switches tabs
 * and months. The recursive text collector is behind every header check, since a day cell is
 * matched by its whole text: the day of the month, a newline, then a count.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardetra.AppTest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.maxwin.view.CourseCountXListView;
import me.maxwin.view.CourseCountXListViewHeader;
import org.junit.Test;

import static com.gardetra.fragment.ScheduleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Monthly course statistics (CourseCountActivity): the calendar header, the tabs, a lesson's order, the month change. */
public class CourseCountTest extends AppTest {

    /**
     * Walks the view tree depth first and appends each TextView's text to out. It returns out so
     * it can be called inline with a fresh list; a ViewGroup adds only its descendants' texts.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void monthCalendarCountsMarksAndFiltersTheLessons() throws Exception {
        Activity home = signIn();
        click(home, R.id.five);
        ((HomePageActivity) home).getSupportFragmentManager().findFragmentByTag("fives").getView().findViewById(R.id.four).performClick();
        CourseCountActivity count = (CourseCountActivity) next(home);
        CourseCountXListView list = count.findViewById(R.id.xlistview);
        CourseCountXListViewHeader header = list.getHeadView();
        // A day cell reads the day number, a newline, then the count; on the 7th with five lessons
        // the expected text is "7\n" followed by "5节".
        String today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "\n";
        // today has five lessons (one revoked), one of them finished and three still to give
        waitFor(() -> texts(header, new ArrayList<>()).contains(today + "5节"));
        // The month total in the header must equal the number of rows the list shows.
        assertTrue(texts(header, new ArrayList<>()).contains("本月共 " + rows(list).size() + " 节课"));
        // a lesson's row opens the details of the order it was booked with
        View lesson = rows(list).stream().filter(row -> text(row, R.id.text_order_id).equals("V001001")).findFirst().get();
        lesson.findViewById(R.id.layout).performClick();
        View details = next(count).getWindow().getDecorView();
        assertEquals("私教 ￥300 ￥3000 V001001 09:00-10:00 天河店 李娜", text(details, R.id.text_name) + " " + text(details, R.id.text_price) + " "
                + text(details, R.id.text_all_price) + " " + text(details, R.id.text_order_id) + " " + text(details, R.id.text_course_time) + " "
                + text(details, R.id.text_store) + " " + text(details, R.id.text_studentname));
        // The second tab keeps only the finished lesson: today's cell drops to 1 and every
        // remaining row shows the finished mark.
        header.getTwoView().performClick();
        waitFor(() -> texts(header, new ArrayList<>()).contains(today + "1节"));
        for (View row : rows(list)) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.image_finish).getVisibility());
        }
        // The third tab keeps the three lessons still to give, and none of those rows shows the
        // finished mark.
        header.getThreeView().performClick();
        waitFor(() -> texts(header, new ArrayList<>()).contains(today + "3节"));
        for (View row : rows(list)) {
            assertEquals(View.GONE, row.findViewById(R.id.image_finish).getVisibility());
        }

        // the previous month, all of it, keeps the tab's filter
        header.getOneView().performClick();
        // Calendar.add rolls the year back when the current month is January. MONTH is zero-based,
        // hence the +1, and %02d pads a March run's previous month to 02.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String month = last.get(Calendar.YEAR) + "-" + String.format("%02d", last.get(Calendar.MONTH) + 1);
        ((ViewGroup) header.getChildAt(0)).getChildAt(0).performClick();
        // Waits until every row's date lies in that month and the header total again matches the
        // row count. An empty list passes the date loop trivially, so the total check is what pins
        // the rows.
        waitFor(() -> {
            for (View row : rows(list)) {
                if (!text(row, R.id.text_date).startsWith(month)) {
                    return false;
                }
            }
            return texts(header, new ArrayList<>()).contains("本月共 " + rows(list).size() + " 节课");
        });
    }
}

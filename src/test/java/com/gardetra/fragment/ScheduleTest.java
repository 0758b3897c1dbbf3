/*
 * Exercises the WeekView calendars on the schedule tab and on the screen the dashboard's
 * bottom-right ring opens, and the lesson screen reached by tapping a lesson. Recorder captures
 * what a WeekView draws, recording each label as a "day hour title" string tied to the box drawn
 * just before it, so taps can aim at a recorded box's centre. drag, tap and turn feed timed
 * MotionEvents to calendars and dialog wheels. The tests move lessons, check that lessons close in
 * time and group lessons open read-only, keep dates valid across months, and show the server's
 * refusals.
 */
package com.gardetra.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.date.weekview.WeekView;
import com.gardetra.AppTest;
import com.gardetra.club.coach.MineStudentActivity;
import com.gardetra.club.coach.MineStudentCrouseActivity;
import com.gardetra.club.coach.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The week calendars (schedule tab, the dashboard's week view) and moving a lesson from them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest extends AppTest {

    /** Records the lessons a WeekView draws as "day hour title" (day 0 = today) with their boxes and colours. */
    static class Recorder extends Canvas {
        /**
         * rects and colors get one entry per drawRect, and events gets one per label. Looking up a
         * box or colour by an event's index therefore matches that event only while every drawn
         * box is followed by exactly one label.
         */
        final List<String> events = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(720, 1400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(RectF r, Paint p) {
            // The rectangle is copied, so a caller that reuses one RectF for every box cannot
            // change boxes already recorded.
            rects.add(new RectF(r));
            colors.add(p.getColor());
        }

        @Override
        public void drawTextRun(char[] t, int i, int n, int ci, int cn, float x, float y, boolean rtl, Paint p) {
            // All four text overloads funnel into title, whichever one the text layout calls.
            title(new String(t, i, n));
        }

        @Override
        public void drawText(char[] t, int i, int n, float x, float y, Paint p) {
            title(new String(t, i, n));
        }

        @Override
        public void drawText(CharSequence t, int s, int e, float x, float y, Paint p) {
            title(t.subSequence(s, e).toString());
        }

        @Override
        public void drawTextRun(CharSequence t, int s, int e, int cs, int ce, float x, float y, boolean rtl, Paint p) {
            title(t.subSequence(s, e).toString());
        }

        private void title(String t) {
            // A label drawn before any box makes rects.get(-1) throw IndexOutOfBoundsException.
            // Example: a box at left 200 and top 480 records label X as "2 9 X", since 200 / 98
            // truncates to 2 and 480 / 50 to 9.
            RectF r = rects.get(rects.size() - 1);
            // seven day columns of 98 px right of the hour labels, hours of 50 px below the day labels
            events.add((int) (r.left / 98) + " " + (int) (r.top / 50) + " " + t);
        }

        RectF rect(String event) {
            // Throws when the event was never drawn, because indexOf returns -1.
            return rects.get(events.indexOf(event));
        }
    }

    static Recorder draw(View week) {
        // The view is laid out at the Recorder bitmap's size, 720 by 1400, so recorded coordinates
        // fit the grid that title divides by.
        layout(week, 1400);
        Recorder r = new Recorder();
        week.draw(r);
        return r;
    }

    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The width is always forced to 720 px; only the height varies by caller.
        v.layout(0, 0, 720, height);
    }

    /** A finger going down at (x, y), moving by dy slowly (no fling), and lifting. */
    public static void drag(View v, float x, float y, float dy) {
        // All events share the down time t, and the moves reach their end point by 100 ms. A
        // further move at the same spot at 2000 ms leaves no recent velocity, so the lift starts
        // no fling.
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2);
        touch(v, t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(v, t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(v, t, t + 2010, MotionEvent.ACTION_UP, x, y + dy);
        // Runs the main looper for one second so any scrolling the gesture started settles before
        // the caller reads the view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void tap(View v, RectF r) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // Down and up come 50 ms apart at the box centre, short enough to count as a tap.
        touch(v, t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // MotionEvent.obtain takes events from a pool, so each one is recycled after dispatch.
        e.recycle();
    }

    /** The list's lesson rows, as laid out on a tall screen. */
    public static List<View> rows(ListView list) {
        // A 4000 px height gives the ListView room to create a child for every row, since
        // getChildAt only reaches laid-out children.
        layout(list, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding a text_time view count as lesson rows.
            if (list.getChildAt(i).findViewById(R.id.text_time) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static View scheduleTab(Activity home) {
        click(home, R.id.two);
        return ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("twos").getView();
    }

    @Test
    public void scheduleTabDrawsTheLessonsAndMovesOne() throws Exception {
        Activity home = signIn();
        View tab = scheduleTab(home);
        WeekView week = tab.findViewById(R.id.weekView);
        // Redraws until the day-0 09:00 lesson appears, which means the schedule reply has been
        // applied.
        waitFor(() -> draw(week).events.contains("0 9 李娜"));
        Recorder r = draw(week);
        // today: 09:00 private, 10:30 yoga 2 of 12, 15:00 boxing, 20:30 cycling 2 of 3; 19:00 revoked is hidden
        assertTrue(r.events.containsAll(List.of("0 10 团操2/12", "0 15 陈浩", "0 20 团操2/3", "1 9 李娜", "4 10 团操1/12")));
        assertFalse(r.events.contains("0 19 周杰"));
        // Colours are looked up by the event's index: the private lesson is drawn in orange and
        // the group lesson in purple.
        assertEquals(Color.rgb(255, 128, 0), (int) r.colors.get(r.events.indexOf("0 9 李娜")));
        assertEquals(Color.rgb(156, 39, 176), (int) r.colors.get(r.events.indexOf("0 10 团操2/12")));

        // tomorrow's private lesson opens editable; move it to today 0:00 with the wheels
        tap(week, r.rect("1 9 李娜"));
        Activity lesson = next(home);
        assertEquals("修改日程", text(lesson.getWindow().getDecorView(), R.id.title_left_text));
        click(lesson, R.id.layout_date);
        // Confirming the date dialog untouched keeps the date it opens with, and the later checks
        // find the lesson on day 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm_dialog).performClick();
        click(lesson, R.id.layout_start_time);
        Dialog time = ShadowDialog.getLatestDialog();
        View hours = time.findViewById(R.id.wheel_time_hours), minutes = time.findViewById(R.id.wheel_time_minites);
        layout(hours, 250);
        layout(minutes, 250);
        // Each drag moves a wheel down by a whole number of 50 px rows, 12 on the hours wheel and
        // 30 on the minutes wheel. The expected start 0:0 means both wheels end on their first
        // row.
        drag(hours, 100, 100, 12 * 50);
        drag(minutes, 100, 100, 30 * 50);
        time.findViewById(R.id.text_confirm_dialog).performClick();
        assertEquals("0:0", text(lesson.getWindow().getDecorView(), R.id.text_start_time));
        // The end time follows from the new start plus the lesson's one-hour length.
        assertEquals("01:00", text(lesson.getWindow().getDecorView(), R.id.text_end_time));
        click(lesson, R.id.text_cancle_course);
        waitFor(lesson::isFinishing);
        // Robolectric does not hand a finished activity's result to its caller by itself, so the
        // result is delivered to home by hand.
        assertEquals(200, shadowOf(lesson).getResultCode());
        shadowOf(home).receiveResult(lesson.getIntent(), 200, shadowOf(lesson).getResultIntent());
        waitFor(() -> draw(week).events.contains("0 0 李娜"));
        assertFalse(draw(week).events.contains("1 9 李娜"));

        // today's schedule: the moved lesson is within six hours, so its edit icon refuses
        tab.findViewById(R.id.title_right_text).performClick();
        Activity today = next(home);
        // The row count is awaited because the list fills from a request; the moved 00:00 lesson
        // comes first.
        waitFor(() -> rows(today.findViewById(R.id.xlistview)).size() == 6);
        View moved = rows(today.findViewById(R.id.xlistview)).get(0);
        assertEquals("00:00-01:00", text(moved, R.id.text_time));
        moved.findViewById(R.id.imageview_edit).performClick();
        assertEquals("6个小时之内无法修改课程内容", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        click(today, R.id.title_right_text);
        assertEquals(MineStudentActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardWeekOpensGroupLessonsReadOnlyAndBothCalendarsRefresh() throws Exception {
        Activity home = signIn();
        click(home, R.id.right_bottom);
        Activity weekCount = next(home);
        WeekView week = weekCount.findViewById(R.id.weekView);
        waitFor(() -> draw(week).events.contains("1 9 李娜"));
        // On the dashboard week, the group lesson is the one tapped.
        tap(week, draw(week).rect("0 10 团操2/12"));
        Activity group = next(weekCount);
        View screen = group.getWindow().getDecorView();
        assertEquals("日程详情", text(screen, R.id.title_left_text));
        assertEquals("团操课程多个订单", text(screen, R.id.text_order_id));
        // The group lesson opens read-only, with both the change button and the phone icon gone.
        assertEquals(View.GONE, screen.findViewById(R.id.text_cancle_course).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.image_phone).getVisibility());

        // tomorrow's lesson moved to today from the schedule tab; both calendars show it after a refresh
        View tab = scheduleTab(home);
        WeekView tabWeek = tab.findViewById(R.id.weekView);
        waitFor(() -> draw(tabWeek).events.contains("1 9 李娜"));
        tap(tabWeek, draw(tabWeek).rect("1 9 李娜"));
        Activity lesson = next(home);
        click(lesson, R.id.layout_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm_dialog).performClick();
        click(lesson, R.id.text_cancle_course);
        waitFor(lesson::isFinishing);
        // Both calendars are refreshed, the dashboard week by its right image and the schedule tab
        // by its left title.
        click(weekCount, R.id.right_image);
        tab.findViewById(R.id.title_left_text).performClick();
        // The lesson keeps its 09:00 start but moves to today, so the dashboard week then shows
        // two identical day-0 09:00 labels.
        waitFor(() -> !draw(week).events.contains("1 9 李娜") && !draw(tabWeek).events.contains("1 9 李娜")
                && Collections.frequency(draw(week).events, "0 9 李娜") == 2);
    }

    @Test
    public void aLessonJustUnderSixHoursAwayOpensReadOnlyFromBothWeeks() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone whose clock reads 09:10 now puts today's 15:00 boxing lesson 5 h 50 min away
            int offset = 9 * 60 + 10 - (int) (System.currentTimeMillis() / 60000 % (24 * 60));
            // The offset is 550, the minutes of 09:10, minus the minutes since UTC midnight. At
            // 03:00 UTC (180) it is 370, giving GMT+06:10; at 12:00 UTC (720) it is -170, giving
            // GMT-02:50. It always lies between -889 and 550.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
            // The server is stopped and started again after the zone change and before signIn, so
            // it starts while the new default zone is in force.
            server.stop();
            startStubServer();
            Activity home = signIn();
            click(home, R.id.right_bottom);
            Activity weekCount = next(home);
            WeekView week = weekCount.findViewById(R.id.weekView);
            waitFor(() -> draw(week).events.contains("0 15 陈浩"));
            tap(week, draw(week).rect("0 15 陈浩"));
            assertEquals("日程详情", text(next(weekCount).getWindow().getDecorView(), R.id.title_left_text));
            WeekView tabWeek = scheduleTab(home).findViewById(R.id.weekView);
            waitFor(() -> draw(tabWeek).events.contains("0 15 陈浩"));
            tap(tabWeek, draw(tabWeek).rect("0 15 陈浩"));
            assertEquals("日程详情", text(next(home).getWindow().getDecorView(), R.id.title_left_text));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Turns a wheel of the date dialog to the row, as a finger would. */
    static void turn(Dialog dialog, int wheel, int row) {
        AdapterView<?> view = dialog.findViewById(wheel);
        layout(view, 250);
        // A positive difference means the wanted row lies above the selection, so the finger drags
        // down that many 50 px rows from y 125, the middle of the 250 px wheel. For example,
        // selected 5 and wanted 3 gives a 100 px drag. A zero difference skips the gesture.
        int rows = view.getSelectedItemPosition() - row;
        if (rows != 0) {
            drag(view, 100, 125, rows * 50);
        }
    }

    @Test
    public void theDateKeepsItsDayInsideTheChosenMonth() throws Exception {
        Activity lesson = start(MineStudentCrouseActivity.class, new Intent().putExtra("id", "L6").putExtra("time", "09:00").putExtra("longtime", "60"));
        // the 31st of January 2025, then April without touching the day
        click(lesson, R.id.layout_date);
        Dialog date = ShadowDialog.getLatestDialog();
        // The year wheel's row is the year minus 1600, so 2025 is row 425. Months and days are
        // 0-based rows, so day row 30 is the 31st.
        turn(date, R.id.wheel_year, 2025 - 1600);
        turn(date, R.id.wheel_month, 0);
        turn(date, R.id.wheel_date, 30);
        // Turning January 31 to April must clamp the day to April's last, the 30th.
        turn(date, R.id.wheel_month, 3);
        date.findViewById(R.id.text_confirm_dialog).performClick();
        assertEquals("2025-04-30", text(lesson.getWindow().getDecorView(), R.id.text_date));
        // the 29th of February 2024, then the year 2025
        click(lesson, R.id.layout_date);
        date = ShadowDialog.getLatestDialog();
        turn(date, R.id.wheel_year, 2024 - 1600);
        turn(date, R.id.wheel_month, 1);
        turn(date, R.id.wheel_date, 28);
        // The same clamp applies across years: 29 February 2024 becomes 28 February once the year
        // is 2025.
        turn(date, R.id.wheel_year, 2025 - 1600);
        date.findViewById(R.id.text_confirm_dialog).performClick();
        assertEquals("2025-02-28", text(lesson.getWindow().getDecorView(), R.id.text_date));
    }

    @Test
    public void movingALessonChecksTheDateAndShowsRefusals() throws Exception {
        Intent intent = new Intent().putExtra("id", "L1").putExtra("date", "").putExtra("time", "09:00")
                .putExtra("longtime", "60").putExtra("mobile", "13900000001").putExtra("memberid", "m1").putExtra("username", "李娜");
        signIn();
        Activity lesson = start(MineStudentCrouseActivity.class, intent);
        click(lesson, R.id.text_cancle_course);
        // The empty date extra is refused at once with a toast, without any wait.
        assertEquals("请选择日期", toast());
        click(lesson, R.id.layout_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm_dialog).performClick();
        click(lesson, R.id.text_cancle_course);
        // Once a date is set, the request goes out and the server's refusal arrives as a toast.
        waitFor(() -> "该课程不能调整".equals(toast()));
        server.stop();
        click(lesson, R.id.text_cancle_course);
        waitFor(() -> "服务器连接失败,请重试".equals(toast()));

        click(lesson, R.id.image_phone);
        // The phone dialog's call entry starts a dial intent whose tel: URI carries the mobile
        // extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_text).performClick();
        Intent dial = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        click(lesson, R.id.image_chat);
        Intent chat = shadowOf(lesson).getNextStartedActivity();
        assertEquals("com.easemob.chatuidemo.activity.ChatActivity", chat.getComponent().getClassName());
        // The chat screen receives the memberid extra as its userId.
        assertEquals("m1", chat.getStringExtra("userId"));
    }
}

/*
 * Checks the grouped student lists built on a pull-to-refresh expandable list: my students,
 * favourite students and one student's purchases, all loaded from the server. Each group is a date
 * and each child row shows a name with remaining and done lessons, which groups() and rows() read
 * back through the adapter. pull() drives the list with synthetic touches, either to load the next
 * page or to reload the first. failPullingUp() stops the server around a pull so the tests can
 * check how a failed page is retried. day() gives the dates relative to today.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.gardetra.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.HeaderXListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** My students, favourite students and a student's purchases: the grouped lists, paging, favourite removal. */
public class StudentsTest extends AppTest {

    @Test
    public void theScheduleOpensMyStudentsGroupedByDateWithTheirLessons() throws Exception {
        // fromTab opens the screen behind the schedule tab's title button; the same button id
        // there opens my students.
        Activity today = fromTab(R.id.two, "twos", R.id.title_right_text);
        click(today, R.id.title_right_text);
        Activity students = next(today);
        waitFor(() -> groups(students).size() > 0);
        // My students are grouped newest date first, starting two days back.
        assertEquals(List.of(day(-2), day(-3), day(-12), day(-30), day(-40), day(-50), day(-55), day(-60)), groups(students));
        // The group from fifty days back holds two students.
        assertEquals(List.of("郑爽 0 1", "吴刚 0 1"), rows(students, 5));
        assertEquals(List.of("李娜 7 8"), rows(students, 3));
        View lina = row(students, 3, 0);
        // The row's layout opens the student's details; its order button opens the purchases,
        // whose header shows the name in brackets.
        lina.findViewById(R.id.layout).performClick();
        Activity info = next(students);
        waitFor(() -> text(info.findViewById(android.R.id.content), R.id.text_name).equals("李娜"));
        lina.findViewById(R.id.text_order_button).performClick();
        Activity orders = next(students);
        waitFor(() -> ((HeaderXListView) orders.findViewById(R.id.listview)).mHeaderView.text_name.getText().toString().equals("(李娜)"));
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
        signIn();
        Activity students = start(MineStudentActivity.class, new Intent().putExtra("titleflag", true));
        waitFor(() -> groups(students).size() == 8);
        // A negative pull drags upward from the bottom and loads the next page, adding a ninth
        // group.
        pull(students, -700);
        waitFor(() -> groups(students).size() == 9);
        assertEquals(List.of("孙丽 0 10"), rows(students, 8));
        // A positive pull from the top reloads page one, back to eight groups.
        pull(students, 700);
        waitFor(() -> groups(students).size() == 8);
        assertEquals(List.of("刘洋 12 3"), rows(students, 0));
    }

    @Test
    public void afterAFailedPageTheRefreshStartsOverAndPullingAgainAsksForThatPage() throws Exception {
        signIn();
        Activity students = start(MineStudentActivity.class, new Intent().putExtra("titleflag", true));
        waitFor(() -> groups(students).size() == 8);
        failPullingUp(students);
        // The refresh after a failed page reloads from the first page, keeping eight groups and
        // hiding the failure layout.
        click(students, R.id.refresh_image);
        waitFor(() -> !students.findViewById(R.id.layout_father).isShown());
        assertEquals(8, groups(students).size());
        failPullingUp(students);
        // The next pull asks again for the page that failed, so its group arrives as the ninth.
        pull(students, -700);
        waitFor(() -> groups(students).size() == 9);
        assertEquals(List.of("孙丽 0 10"), rows(students, 8));
    }

    @Test
    public void aFailedConnectionOffersARetry() throws Exception {
        signIn();
        server.stop();
        Activity students = start(MineStudentActivity.class, new Intent().putExtra("titleflag", true));
        // With the server down from the start, the empty view shows the retry message; restarting
        // the server and tapping refresh loads the list.
        waitFor(() -> shown(students, R.id.text_null).equals("服务器连接失败,请重试"));
        startStubServer();
        click(students, R.id.refresh_image);
        waitFor(() -> groups(students).size() == 8);
    }

    @Test
    public void aFavouriteRemovedFromItsSlideMenuLeavesTheList() throws Exception {
        Activity favourites = fromTab(R.id.five, "fives", R.id.one);
        waitFor(() -> groups(favourites).size() == 3);
        // Favourites are grouped oldest date first.
        assertEquals(List.of(day(-120), day(-90), day(-40)), groups(favourites));
        assertEquals(List.of("李娜 7 8"), rows(favourites, 0));
        // Clicking the slide menu's view removes the favourite at once; each removal here drops a
        // group, and the last leaves the empty message.
        row(favourites, 0, 0).findViewById(R.id.mMenuView).performClick();
        waitFor(() -> groups(favourites).size() == 2);
        assertEquals("您已删除该学员", toast());
        assertEquals(List.of("陈浩 9 1"), rows(favourites, 0));
        row(favourites, 0, 0).findViewById(R.id.mMenuView).performClick();
        waitFor(() -> groups(favourites).size() == 1);
        row(favourites, 0, 0).findViewById(R.id.mMenuView).performClick();
        waitFor(() -> shown(favourites, R.id.text_null).equals("亲,暂无数据哦"));
    }

    @Test
    public void aStudentsPurchasesAreListedOnePerOrder() throws Exception {
        signIn();
        Activity purchases = start(StudentActivity.class, new Intent().putExtra("id", "m1").putExtra("name", "李娜"));
        assertEquals("李娜", shown(purchases, R.id.title_text));
        waitFor(() -> groups(purchases).size() == 2);
        // The order of the two groups isn't assumed: whichever index holds the recent date, the
        // other one is 1 minus it, so recent 1 gives old 0.
        int recent = groups(purchases).indexOf(day(-30)), old = 1 - recent;
        assertEquals(day(-70), groups(purchases).get(old));
        assertEquals(List.of("李娜 7 3"), rows(purchases, recent));
        assertEquals(List.of("李娜 0 5"), rows(purchases, old));
    }

    @Test
    public void theRefreshAfterAFailedPageShowsEachPurchaseOnce() throws Exception {
        signIn();
        Activity purchases = start(StudentActivity.class, new Intent().putExtra("id", "m6").putExtra("name", "孙丽"));
        waitFor(() -> groups(purchases).size() == 10);
        failPullingUp(purchases);
        click(purchases, R.id.refresh_image);
        waitFor(() -> !purchases.findViewById(R.id.layout_father).isShown());
        // The refresh after the failed page must not add the loaded groups again, so ten stay ten.
        assertEquals(10, groups(purchases).size());
    }

    /** Stops the stand-in, pulls up into the failure that brings, and starts the stand-in again. */
    private void failPullingUp(Activity activity) throws Exception {
        server.stop();
        pull(activity, -700);
        // Waiting for the refresh image makes sure the failure has been handled before the server
        // comes back.
        waitFor(() -> activity.findViewById(R.id.refresh_image).isShown());
        startStubServer();
    }

    /** Signs in, opens the home tab and taps the button of its page; gives the screen it opens. */
    private static Activity fromTab(int tab, String page, int button) throws Exception {
        FragmentActivity home = (FragmentActivity) signIn();
        click(home, tab);
        home.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(button).performClick();
        return next(home);
    }

    static String day(int offset) {
        // The yyyy-MM-dd form of today shifted by offset days, negative for the past.
        return LocalDate.now().plusDays(offset).toString();
    }

    static String shown(Activity activity, int id) {
        // Searches from the activity's content root for the view's text.
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static ExpandableListView list(Activity activity) {
        // The refreshable view is the inner ExpandableListView that holds the adapter.
        return ((PullToRefreshExpandableListView) activity.findViewById(R.id.ex_list)).getRefreshableView();
    }

    private static ExpandableListAdapter adapter(Activity activity) {
        return list(activity).getExpandableListAdapter();
    }

    private static List<String> groups(Activity activity) {
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter(activity).getGroupCount(); g++) {
            // Groups are compared through toString, which these lists give as the date string
            // day() produces.
            out.add(adapter(activity).getGroup(g).toString());
        }
        return out;
    }

    /** The row the list shows for that child. */
    private static View row(Activity activity, int group, int child) {
        // Built with no view to reuse, so clicks on it reach the listeners the adapter binds.
        return adapter(activity).getChildView(group, child, false, null, list(activity));
    }

    /** Name, remaining and done lessons of each row of the group. */
    private static List<String> rows(Activity activity, int group) {
        List<String> out = new ArrayList<>();
        for (int c = 0; c < adapter(activity).getChildrenCount(group); c++) {
            View row = row(activity, group, c);
            out.add(text(row, R.id.text_name) + " " + text(row, R.id.text_shengyu) + " " + text(row, R.id.text_finish));
        }
        return out;
    }

    /** Drags the list by dy pixels (down when positive) from its end, as a finger does. */
    private static void pull(Activity activity, int dy) {
        // Selection applies at layout, so the second pass repeats it once the first layout has
        // measured the rows.
        for (int pass = 0; pass < 2; pass++) {
            // Upward pulls start from the last item, downward pulls from the first.
            list(activity).setSelection(dy < 0 ? list(activity).getCount() - 1 : 0);
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        View view = activity.findViewById(R.id.ex_list);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Offsets from y 600; for dy -700 they are 0, -70, -20, -700 and -700, a small move, a
        // slight return, then the full drag released where it ends.
        int[] moves = {0, dy / 10, dy / 35, dy, dy};
        for (int i = 0; i < actions.length; i++) {
            // All events share the down time t and are 20 ms apart, so they form one gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 360, 600 + moves[i], 0));
        }
    }
}

/*
 * Starts a student's order list directly, using the intent a student row would build. It checks
 * the header's count and name and each row's name, money, id and status, then opens an order's
 * details. Further tests cover paging with the load-more footer, retrying a failed page, and the
 * empty-state text. The row and text helpers come from other test classes, and describe joins four
 * fields per row into one string for comparison.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardetra.AppTest;

import java.util.List;

import me.maxwin.view.HeaderXListView;

import org.junit.Test;

import static com.gardetra.club.coach.StudentInforTest.rows;
import static com.gardetra.club.coach.StudentInforTest.texts;
import static com.gardetra.club.coach.StudentsTest.day;
import static com.gardetra.club.coach.StudentsTest.shown;
import static org.junit.Assert.assertEquals;

/** A student's orders and an order's details. */
public class OrderTest extends AppTest {

    /** The intent a student row's order button builds. */
    private static Intent student(String id, String name) {
        // The student picture extra is left empty.
        return new Intent().putExtra("id", id).putExtra("name", name).putExtra("studentPic", "");
    }

    @Test
    public void theOrdersOfAStudentOpenTheirDetails() throws Exception {
        signIn();
        Activity orders = start(OrderActivity.class, student("m1", "李娜"));
        waitFor(() -> rows(orders).size() == 2);
        // The header view and its two text fields are read as fields, not looked up by id.
        HeaderXListView.CountHeaderView header = ((HeaderXListView) orders.findViewById(R.id.listview)).mHeaderView;
        // The count text begins with a space, so count and name join as " 2 (李娜)".
        assertEquals(" 2 (李娜)", header.text_count.getText() + "" + header.text_name.getText());
        assertEquals(List.of("私教课10节 3000 V001001 未消费", "私教课5节 1500 V001004 已消费"), describe(orders));
        rows(orders).get(0).findViewById(R.id.layout_onclick).performClick();
        Activity details = next(orders);
        // The buy and course dates are built through day relative to today: 30 days back, and
        // today.
        assertEquals("私教课10节 ￥3000 ￥3000 V001001 " + day(-30) + " " + day(0) + " 天河店 李娜", shown(details, R.id.text_name) + " "
                + shown(details, R.id.text_price) + " " + shown(details, R.id.text_all_price) + " " + shown(details, R.id.text_order_id) + " "
                + shown(details, R.id.text_buy_date) + " " + shown(details, R.id.text_course_date) + " " + shown(details, R.id.text_store) + " "
                + shown(details, R.id.text_studentname));
    }

    @Test
    public void loadMoreAddsTheNextPage() throws Exception {
        signIn();
        Activity orders = start(OrderActivity.class, student("m6", "孙丽"));
        // The first page holds ten orders; the eleventh appears only after loading more.
        waitFor(() -> rows(orders).size() == 10);
        assertEquals("拳击私教1节 260 V001015 已撤销", describe(orders).get(0));
        loadMore(orders);
        waitFor(() -> rows(orders).size() == 11);
        assertEquals("拳击私教1节 260 V001025 已消费", describe(orders).get(10));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        signIn();
        Activity orders = start(OrderActivity.class, student("m6", "孙丽"));
        waitFor(() -> rows(orders).size() == 10);
        // With the server stopped, the load fails and the refresh image appears. After restarting,
        // the same tap must fetch the page that failed rather than the one after it, giving
        // exactly 11 rows.
        server.stop();
        loadMore(orders);
        waitFor(() -> orders.findViewById(R.id.refresh_image).isShown());
        startStubServer();
        loadMore(orders);
        waitFor(() -> rows(orders).size() == 11);
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(Activity orders) {
        // The footer is the wrapped adapter's last item, and its first child is the part that
        // takes the tap.
        ListView list = orders.findViewById(R.id.listview);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    @Test
    public void aStudentWithoutOrdersSeesNone() throws Exception {
        signIn();
        Activity orders = start(OrderActivity.class, student("m12", "钱多"));
        waitFor(() -> shown(orders, R.id.text_null).equals("暂无订单"));
    }

    /**
     * Starts from the name texts and appends money, order id and status to each entry in place.
     */
    private static List<String> describe(Activity orders) {
        List<View> rows = rows(orders);
        List<String> out = texts(rows, R.id.text_name);
        for (int i = 0; i < rows.size(); i++) {
            out.set(i, out.get(i) + " " + text(rows.get(i), R.id.text_money) + " " + text(rows.get(i), R.id.text_orderid) + " "
                    + text(rows.get(i), R.id.text_status));
        }
        return out;
    }
}

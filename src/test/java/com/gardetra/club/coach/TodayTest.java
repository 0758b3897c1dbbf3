/*
 * Checks two lists of today's lessons that share the server's lesson state. A begin or end done on
 * one screen reaches the other only when that screen reloads, and the tests use this to check
 * reloading and the server's refusal of an action on a stale row. Rows are built through
 * ScheduleTest.rows, and badge() reads a row's status as the drawable resource of its finish
 * image, or 0 when the image is hidden.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardetra.AppTest;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

import static com.gardetra.fragment.ScheduleTest.drag;
import static com.gardetra.fragment.ScheduleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's lessons (TodayActivity, MineTodayActivity): the rows, begin and end, pull to refresh. */
public class TodayTest extends AppTest {

    private static List<View> lessons(Activity activity) {
        return rows((ListView) activity.findViewById(R.id.xlistview));
    }

    private static int badge(View row) {
        ImageView image = row.findViewById(R.id.image_finish);
        // The drawable's shadow remembers the resource it was made from, so finished and revoked
        // rows are told apart by their R.drawable ids.
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void todayListsTheLessonsBeginsAndEndsOne() throws Exception {
        signIn();
        Activity today = start(TodayActivity.class, new Intent().putExtra("homepage", ""));
        // Five lessons today; rows 0 to 2 are the finished first lesson, a group class and the
        // boxing lesson.
        waitFor(() -> lessons(today).size() == 5);
        List<View> rows = lessons(today);
        View first = rows.get(0), yoga = rows.get(1), boxing = rows.get(2);
        assertEquals("09:00-10:00", text(first, R.id.text_time));
        assertEquals("李娜", text(first, R.id.text_name));
        assertEquals("私教", text(first, R.id.text_course_name));
        assertEquals("￥  300元", text(first, R.id.text_price));
        assertEquals("天河店", text(first, R.id.text_address));
        assertEquals("V001001", text(first, R.id.text_order_number));
        assertEquals(R.drawable.finish, badge(first));
        assertEquals("10:30-12:00", text(yoga, R.id.text_time));
        // A group class shows 2/12 where a private lesson shows the student, and a fixed label in
        // place of an order number.
        assertEquals("2/12", text(yoga, R.id.text_name));
        assertEquals("团操课程多个订单", text(yoga, R.id.text_order_number));
        assertEquals(R.drawable.revoke, badge(rows.get(3)));
        // The boxing lesson is not started, so it shows no badge.
        assertEquals(0, badge(boxing));

        boxing.findViewById(R.id.text_begin).performClick();
        waitFor(() -> "已开始上课".equals(toast()));
        // After the begin succeeds the row is rebuilt with begin disabled and end enabled.
        waitFor(() -> !lessons(today).get(2).findViewById(R.id.text_begin).isEnabled());
        assertTrue(lessons(today).get(2).findViewById(R.id.text_end).isEnabled());

        // the class screen ends it; today's list shows it finished after a pull
        Activity mine = start(MineTodayActivity.class);
        waitFor(() -> lessons(mine).size() == 5);
        assertEquals("陈浩", text(lessons(mine).get(2), R.id.text_name));
        // Ending on the class screen disables its end there; today's list shows the change only
        // after it is pulled to reload.
        lessons(mine).get(2).findViewById(R.id.text_end).performClick();
        waitFor(() -> "已结束课程".equals(toast()));
        assertFalse(lessons(mine).get(2).findViewById(R.id.text_end).isEnabled());
        // The drag pulls today's list down so it reloads from the server.
        drag(today.findViewById(R.id.xlistview), 100, 100, 400);
        waitFor(() -> badge(lessons(today).get(2)) == R.drawable.finish);

        server.stop();
        drag(today.findViewById(R.id.xlistview), 100, 100, 400);
        // A reload with the server stopped replaces the rows with the empty view's connection
        // message.
        waitFor(() -> today.findViewById(R.id.text_null).isShown());
        assertEquals("服务器连接失败,请重试", text(today.getWindow().getDecorView(), R.id.text_null));
    }

    @Test
    public void theClassScreenKeepsARefusedRowAndReloadsAfterAChange() throws Exception {
        signIn();
        Activity mine = start(MineTodayActivity.class);
        waitFor(() -> lessons(mine).size() == 5);
        // the cycling class is begun on today's list, so the class screen's own begin is refused
        Activity today = start(TodayActivity.class, new Intent().putExtra("homepage", ""));
        waitFor(() -> lessons(today).size() == 5);
        lessons(today).get(4).findViewById(R.id.text_begin).performClick();
        waitFor(() -> "已开始上课".equals(toast()));
        // The class screen still shows the cycling class as not begun, so its begin is sent and
        // refused, and the row stays as it was.
        lessons(mine).get(4).findViewById(R.id.text_begin).performClick();
        waitFor(() -> "当前课程状态不能进行此操作".equals(toast()));
        assertTrue(lessons(mine).get(4).findViewById(R.id.text_begin).isEnabled());

        // the boxing lesson moves to 08:00; ending the cycling class reloads the rows, and the row
        // that showed the finished 09:00 lesson shows the boxing lesson still to give
        Activity move = start(MineStudentCrouseActivity.class, new Intent().putExtra("id", "L3")
                .putExtra("date", LocalDate.now().toString()).putExtra("time", "08:00").putExtra("longtime", "45"));
        click(move, R.id.text_cancle_course);
        waitFor(move::isFinishing);
        lessons(mine).get(4).findViewById(R.id.text_end).performClick();
        // The reload after ending puts the moved lesson first, as the earliest of the day.
        waitFor(() -> "陈浩".equals(text(lessons(mine).get(0), R.id.text_name)));
        View boxing = lessons(mine).get(0);
        assertEquals(0, badge(boxing));
        assertTrue(boxing.findViewById(R.id.text_begin).isEnabled() && boxing.findViewById(R.id.text_end).isEnabled());
        // The cycling class's end is disabled once it has been ended.
        assertFalse(lessons(mine).get(4).findViewById(R.id.text_end).isEnabled());
    }
}

/*
 * Checks the student details screen and what it opens: the dialer, the chat, the student's
 * dynamics, the comments on a dynamic and the full-size picture pager. Every screen is fed by the
 * server through its id extra and loads asynchronously, so the tests poll the views. page() lays
 * the pager out at a fixed size to find a page by its left edge, and image() reads that page's
 * picture. rows() builds each list row through the adapter and skips headers and footers; rows and
 * texts are package-visible.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gardetra.AppTest;
import com.gardetra.common.utils.MyImageViewRect;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.EvalucationListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.gardetra.club.coach.StudentsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A student's details, dynamics and their pictures. */
public class StudentInforTest extends AppTest {

    @Test
    public void theDetailsOfferTheDialerTheChatAndTheDynamics() throws Exception {
        signIn();
        Activity info = start(StudentInforActivity.class, new Intent().putExtra("id", "m1"));
        // The name appears once the details arrive; the other fields are then read together.
        waitFor(() -> shown(info, R.id.text_name).equals("李娜"));
        assertEquals("女 1996-02-18 163cm 52kg 13900000001", shown(info, R.id.text_sex) + " " + shown(info, R.id.text_born) + " "
                + shown(info, R.id.text_height) + " " + shown(info, R.id.text_weight) + " " + shown(info, R.id.text_phone_number));
        click(info, R.id.image_phone);
        // Choosing call in the dialog starts a dial intent with the student's number, not a direct
        // call.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_text).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());
        click(info, R.id.image_chat);
        Intent chat = shadowOf(info).getNextStartedActivity();
        // The chat receives the student's id and name as extras.
        assertEquals(ChatActivity.class.getName() + " m1 李娜", chat.getComponent().getClassName() + " "
                + chat.getStringExtra("userId") + " " + chat.getStringExtra("userName"));
        View row = info.findViewById(R.id.relative_layout);
        // Sends a down and then an up touch at the same point on the row; the dynamics screen
        // follows.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
        }
        Activity dynamics = next(info);
        waitFor(() -> rows(dynamics).size() == 3);
    }

    @Test
    public void anUnknownStudentHasNoDetails() throws Exception {
        signIn();
        Activity info = start(StudentInforActivity.class, new Intent().putExtra("id", "m99"));
        // An unknown id shows the empty message in place of details.
        waitFor(() -> shown(info, R.id.text_null).equals("无该学员信息"));
    }

    @Test
    public void theDynamicsShowTheFirstPictureLikesAndCommentsAndOpenBoth() throws Exception {
        signIn();
        Activity dynamics = start(StudentAffairsActivity.class, new Intent().putExtra("id", "m1"));
        waitFor(() -> rows(dynamics).size() == 3);
        View first = rows(dynamics).get(0);
        // The first dynamic shows its text, its like count and its comment count.
        assertEquals("体脂率终于降到22%了 2 1", text(first, R.id.text_contexts) + " " + text(first, R.id.text_good_number) + " "
                + text(first, R.id.text_evalucation_number));
        // MyImageViewRect keeps its page label in a private field, so reflection reads it; the
        // single picture gives 1/1 once loaded.
        Field label = MyImageViewRect.class.getDeclaredField("textString");
        label.setAccessible(true);
        MyImageViewRect picture = first.findViewById(R.id.myimageviewrect);
        waitFor(() -> label.get(picture).equals("1/1"));
        picture.performClick();
        Activity big = next(dynamics);
        // The opened page's progress bar hides once its picture has loaded.
        waitFor(() -> page(big, 0).findViewById(R.id.myprogressbar).getVisibility() == View.GONE);
        first.findViewById(R.id.layout_evalucation).performClick();
        Activity comments = next(dynamics);
        // The comments screen repeats the dynamic's text in the list view's own text_contexts
        // view.
        assertEquals("体脂率终于降到22%了", ((EvalucationListView) comments.findViewById(R.id.xlistview)).text_contexts.getText().toString());
        assertEquals(List.of("很棒，下周加练核心"), texts(rows(comments), R.id.text_context));
    }

    @Test
    public void aStudentWithoutDynamicsSeesNone() throws Exception {
        signIn();
        Activity dynamics = start(StudentAffairsActivity.class, new Intent().putExtra("id", "m3"));
        waitFor(() -> shown(dynamics, R.id.text_null).equals("无动态信息"));
    }

    @Test
    public void bigImagesOpenOnTheChosenPictureAndLoadEachPageShown() throws Exception {
        signIn();
        ArrayList<String> pics = new ArrayList<>(List.of("http://127.0.0.1:" + System.getProperty("gardetra.server").replaceAll(".*:", "") + "/pics/post1.jpg",
                "http://127.0.0.1:" + System.getProperty("gardetra.server").replaceAll(".*:", "") + "/pics/work2.png"));
        // Item 1 opens the pager on the second picture.
        Activity big = start(BigImageActivity.class, new Intent().putExtra("list", pics).putExtra("item", 1));
        waitFor(() -> image(page(big, 1)) != null && page(big, 1).findViewById(R.id.myprogressbar).getVisibility() == View.GONE);
        // The neighbouring page exists but its picture hasn't loaded, since loading follows the
        // page shown.
        assertNull(image(page(big, 0)));
        ((ViewPager) big.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Switching to page 0 makes it load its picture.
        waitFor(() -> image(page(big, 0)) != null);
    }

    /** The pager's page at that position, found where the laid-out pager places it. */
    private static View page(Activity big, int position) {
        View root = big.getWindow().getDecorView();
        // Laying out at 720 by 1280 gives every page its place: page n starts at n times the pager
        // width, so page 1 starts at 720.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup pager = big.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by where they sit on screen, not by their child index.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static Object image(View page) {
        return ((ImageView) ((ViewGroup) page.findViewById(R.id.mylayouts)).getChildAt(0)).getDrawable();
    }

    /** The rows the list's adapter shows. */
    static List<View> rows(Activity activity) {
        // The comments screen keeps its list under xlistview, the others under listview.
        ListView list = activity.findViewById(activity instanceof StudentAffairsEvakucationActivity ? R.id.xlistview : R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        // A missing adapter gives an empty list, so waits can poll before anything has loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A header-wrapping adapter reports a negative view type for header and footer
            // positions, so those are left out.
            if (adapter.getItemViewType(i) >= 0) {
                // Each row is built with no view to reuse, so its texts are what the adapter binds
                // for that position.
                out.add(adapter.getView(i, null, list));
            }
        }
        return out;
    }

    static List<String> texts(List<View> rows, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows) {
            out.add(text(row, id));
        }
        return out;
    }
}

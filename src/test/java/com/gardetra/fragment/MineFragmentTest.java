/*
 * Checks the profile tab that HomePageActivity shows under the fragment tag "fives": name, coach
 * types, gender picture and a row of five rating stars. Tests change the server's coach record
 * through HomePageTest.coach, either before or after signIn. A change made after sign-in appears
 * only when the tab's own fetch succeeds, which tells fetched data apart from the profile cached
 * at sign-in. Drawables are compared by the resource id they were created from.
 */
package com.gardetra.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardetra.AppTest;
import com.gardetra.club.coach.CollectionStudentActivity;
import com.gardetra.club.coach.CourseCountActivity;
import com.gardetra.club.coach.HomePageActivity;
import com.gardetra.club.coach.IncomeStatisticsActivity;
import com.gardetra.club.coach.PersonCenterActivity;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.SetActivity;
import com.gardetra.club.coach.TodayActivity;

import org.junit.Test;

import static com.gardetra.club.coach.HomePageTest.coach;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab: the cached profile, then /coach/infos with the picture and the stars. */
public class MineFragmentTest extends AppTest {

    /**
     * Resource ids of the full, half and empty star pictures, compared with what res() reads from
     * each star ImageView.
     */
    private static final int FULL = R.drawable.big_full_star, HALF = R.drawable.big_ban_star, EMPTY = R.drawable.big_null_star;

    @Test
    public void showsTheProfileAndHalfStarAndOpensItsEntries() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn();
        coach(server).put("chnname", "张大伟"); // /coach/infos, not the cache, gives this name
        View mine = mine(home);
        waitFor(() -> text(mine, R.id.text_nickname).equals("张大伟"));
        assertEquals("私教 拳击私教 瑜伽团课 动感单车 ", text(mine, R.id.text_coach_type));
        assertEquals(R.drawable.men, res(mine.findViewById(R.id.imageview_female)));
        assertStars(mine, FULL, FULL, FULL, FULL, HALF); // evaluation 4.5
        int[] entries = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.right_image, R.id.image_person_center};
        Class<?>[] opens = {CollectionStudentActivity.class, TodayActivity.class, IncomeStatisticsActivity.class,
                CourseCountActivity.class, SetActivity.class, PersonCenterActivity.class};
        Intent started = null;
        // Each entry is clicked and its started activity checked before the next click, because
        // each getNextStartedActivity call consumes one started intent.
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
        }
        // started holds the last entry's intent. Its headerpic extra is a full URL, so the scheme
        // and host are stripped before comparing it with the server's relative pic path.
        assertEquals(coach(server).getString("pic"), started.getStringExtra("headerpic").replaceAll("^http://[^/]+/", ""));
    }

    @Test
    public void aWholeEvaluationGivesWholeStars() throws Exception {
        // Set before signIn, so the value is already in place for the tab's first fetch.
        coach(server).put("evaluation", "3");
        View mine = mine((HomePageActivity) signIn());
        // The wait watches the first star, which stays empty until the evaluation of 3 arrives.
        // After that, three full stars and two empty ones are expected.
        waitFor(() -> res(((ViewGroup) mine.findViewById(R.id.layout_star)).getChildAt(0)) == FULL);
        assertStars(mine, FULL, FULL, FULL, EMPTY, EMPTY);
    }

    @Test
    public void anEvaluationThatIsNoNumberLeavesTheStarsEmptyAndShowsTheRest() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn();
        coach(server).put("evaluation", "暂无").put("chnname", "张大伟");
        View mine = mine(home);
        waitFor(() -> text(mine, R.id.text_nickname).equals("张大伟"));
        // A non-numeric evaluation must not stop the name from updating, and every star stays
        // empty.
        assertStars(mine, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY);
    }

    @Test
    public void withoutTheServerTheCachedProfileStays() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn();
        server.stop(); // /coach/infos fails, and a failed load changes nothing
        View mine = mine(home);
        assertEquals("张伟", text(mine, R.id.text_nickname));
        assertEquals("私教 拳击私教 瑜伽团课 动感单车 ", text(mine, R.id.text_coach_type));
        assertEquals(R.drawable.men, res(mine.findViewById(R.id.imageview_female)));
    }

    static View mine(HomePageActivity home) {
        click(home, R.id.five);
        return home.getSupportFragmentManager().findFragmentByTag("fives").getView();
    }

    private static int res(View image) {
        // Returns 0 for an ImageView with no drawable, so a missing star fails as a value mismatch
        // instead of a NullPointerException.
        return ((ImageView) image).getDrawable() == null ? 0 : shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void assertStars(View mine, int... stars) {
        ViewGroup layout = mine.findViewById(R.id.layout_star);
        for (int i = 0; i < stars.length; i++) {
            // Only the first stars.length children are compared, and the message names the failing
            // star by its index.
            assertEquals("star " + i, stars[i], res(layout.getChildAt(i)));
        }
    }
}

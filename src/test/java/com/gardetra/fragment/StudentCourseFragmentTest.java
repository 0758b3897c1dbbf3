/*
 * Adds each of the four course fragments to a newly built host activity and checks that its view
 * holds exactly one view showing the no-course text.
 */
package com.gardetra.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gardetra.AppTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The four StudentCourse fragments, which nothing in the app hosts, each in a plain host screen. */
public class StudentCourseFragmentTest extends AppTest {

    @Test
    public void eachShowsItsLayout() {
        for (Fragment fragment : new Fragment[]{new StudentCourseOneFragment(), new StudentCourseTwoFragment(),
                new StudentCourseThreeFragment(), new StudentCourseFourFragment()}) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            // commit() only schedules the add, so running the pending transactions now makes
            // getView() non-null on the lines below.
            host.getSupportFragmentManager().executePendingTransactions();
            ArrayList<View> shown = new ArrayList<>();
            fragment.getView().findViewsWithText(shown, "暂无课程", View.FIND_VIEWS_WITH_TEXT);
            // Exactly one match is required: zero means the layout lacks the text, and two means
            // it appears twice.
            assertEquals(1, shown.size());
        }
    }
}

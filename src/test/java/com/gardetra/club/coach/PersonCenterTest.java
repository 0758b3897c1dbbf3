/*
 * Opens personal data from the mine tab's picture and checks each profile field against the
 * server's coach record. The nickname is removed first, so the screen must show its placeholder.
 * The test then waits for the photo grid to load and bind its click listeners, taps the second
 * photo, and checks that the viewer's intent carries that position and the photo list.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gardetra.AppTest;

import java.util.List;

import org.junit.Test;

import static com.gardetra.club.coach.HomePageTest.coach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal data, opened from the "mine" tab's picture. */
public class PersonCenterTest extends AppTest {

    @Test
    public void showsTheStoredProfileAndAPhotoOpensTheViewer() throws Exception {
        // Removed before signing in, so the screen loads a record without a nickname.
        coach(server).remove("nickname");
        HomePageActivity home = (HomePageActivity) signIn();
        click(home, R.id.five);
        home.getSupportFragmentManager().findFragmentByTag("fives").getView().findViewById(R.id.image_person_center).performClick();
        Activity person = next(home);
        View root = person.getWindow().getDecorView();
        assertEquals("张伟", text(root, R.id.text_name));
        assertEquals("未填该信息", text(root, R.id.text_nickname));
        assertEquals("1990-03-15", text(root, R.id.text_born));
        assertEquals("国家职业健身教练，执教八年", text(root, R.id.text_introduce));
        assertEquals("6225880012345678", text(root, R.id.text_bank_number));
        // The store and course lists show each entry followed by two spaces.
        assertEquals("天河店  越秀店  ", text(root, R.id.text_store_address));
        assertEquals("瑜伽团课  动感单车  ", text(root, R.id.text_course_type));
        assertEquals("私教  拳击私教  ", text(root, R.id.text_coach_type));
        ViewGroup grid = person.findViewById(R.id.noScrollgridview);
        // Waits for both photos and for the click listener, which is set only once the grid binds.
        waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.imageview).hasOnClickListeners());
        grid.getChildAt(1).findViewById(R.id.imageview).performClick();
        Intent big = shadowOf(person).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        // The item extra is the tapped position, 1 for the second photo.
        assertEquals(1, big.getIntExtra("item", -1));
        assertTrue(((List<?>) big.getSerializableExtra("list")).get(1).toString().endsWith("/pics/work2.png"));
    }
}

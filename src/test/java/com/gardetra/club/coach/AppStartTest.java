/*
 * Drives the app's launch sequence in Robolectric with native graphics, so the login screen can be
 * rendered to a PNG. The first test swipes the guide until it finishes, checks that the login
 * screen follows, and checks that a second launch skips the guide. The second test signs in, marks
 * the guide as seen, stops the server and checks that a relaunch lands on the home screen.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gardetra.AppTest;
import com.gardetra.decode.GardetraPreferenceManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The README's start command: the launcher, the guide on the first run, then the login screen,
 * drawn to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() throws Exception {
        Activity guide = next(start(IndexActivity.class));
        assertEquals(SplashActivity.class, guide.getClass());
        System.out.println("Screen reached: " + guide.getClass().getSimpleName());
        // Swiping until the guide finishes itself keeps the test independent of how many pages it
        // has.
        while (!guide.isFinishing()) {
            ((SplashActivity) guide).slidLeft();
        }
        Activity login = next(guide);
        assertEquals(LoginActivity.class, login.getClass());
        System.out.println("Screen reached: " + login.getClass().getSimpleName() + ", drawn to target/screen.png");
        draw(login, "target/screen.png");
        assertEquals("the next start skips the guide", LoginActivity.class, next(start(IndexActivity.class)).getClass());
    }

    @Test
    public void anApprovedCoachSignsInAndTheNextStartRestoresHim() throws Exception {
        assertEquals(HomePageActivity.class, signIn().getClass());
        // Sets the guide flag explicitly, since this test never passed through the guide.
        GardetraPreferenceManager.setGuideFlag(true);
        server.stop(); // routing does not wait for a token
        assertEquals(HomePageActivity.class, next(start(IndexActivity.class)).getClass());
    }

    private static void draw(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 720 by 1280 measure and layout gives the same image whatever display the test is
        // configured with, and the bitmap matches those bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

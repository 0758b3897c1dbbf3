package com.gardetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gardetra.club.coach.LoginActivity;
import com.gardetra.club.coach.R;
import com.gardetra.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in on 127.0.0.1 (the port that surefire's
 * gardetra.server setting names), with a fresh model for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        startStubServer();
        // The app keeps the last profile it read in a static; a new test starts without one.
        Field cached = Class.forName("com.gardetra.decode.GardetraObjectSerilizer").getDeclaredField("userInfo");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Work still running on other threads (requests, the dashboard's rings) posts back to the
        // main looper: let it land in this test, not in the next one's set-up.
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the stand-in on the port that surefire's gardetra.server setting names. */
    protected void startStubServer() {
        server = StubServer.start(Integer.parseInt(System.getProperty("gardetra.server").replaceAll(".*:", "")));
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClassName("com.gardetra.club.coach", cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to open the next screen, and starts it. */
    @SuppressWarnings("unchecked")
    protected static Activity next(final Activity from) throws Exception {
        Intent intent = nextIntent(from);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to open the next screen; gives the intent it started. */
    protected static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Signs the seed coach in through the login screen; gives the screen that opens next. */
    protected static Activity signIn() throws Exception {
        Activity login = start(LoginActivity.class);
        type(login, R.id.text_user, "13800000000");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        return next(login);
    }

    protected static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

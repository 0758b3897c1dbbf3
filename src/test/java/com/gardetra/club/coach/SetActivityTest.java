/*
 * Exercises the settings screen against the server: the two web pages it opens, and the update
 * check that either downloads a newer package or reports none or a failure. settings() gets there
 * through the home screen and also creates UpdateService by hand from the intent the home screen
 * queued, since Robolectric doesn't run started services itself. page() reads what a web view was
 * asked to load by fetching the same URL. The update test changes the served model before opening
 * settings, so the check sees the raised version.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardetra.AppTest;
import com.gardetra.decode.GardetraNotificationsManager;
import com.gardetra.service.UpdateService;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.gardetra.club.coach.HomePageTest.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: system messages, about us and the update check. */
public class SetActivityTest extends AppTest {

    @Test
    public void systemMessagesAndAboutUsLoadTheirPagesFromTheServer() throws Exception {
        Activity set = settings();
        click(set, R.id.one);
        // The text comes from fetching the page the web view was given, not from rendering it.
        assertTrue(page(next(set)).contains("本周六起天河店开放夜间私教时段"));
        click(set, R.id.three);
        assertTrue(page(next(set)).contains("<h3>关于我们</h3>"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndOffersItsInstall() throws Exception {
        ((JSONObject) model(server, "texts")).getJSONObject("update").put("versioncode", "2");
        Activity set = settings();
        click(set, R.id.layout_check_update);
        Activity dialog = next(set);
        // The update dialog is its own activity, showing the notes the server sent.
        assertEquals("1. 优化课程表显示\n2. 修复已知问题\n", text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        click(dialog, R.id.sure_text);
        // The download runs in the background, so the test waits for its finish toast.
        waitFor(() -> "下载完成".equals(toast()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download is posted under DOWNLOAD_FLAG; the pending intent's shadow keeps
        // the intent it wraps, which opens the package installer view.
        Notification done = shadowOf(nm).getNotification(GardetraNotificationsManager.DOWNLOAD_FLAG);
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file has to exist and be non-empty.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void nothingNewerOrAFailedFetchIsSaid() throws Exception {
        Activity set = settings();
        click(set, R.id.layout_check_update);
        assertEquals("未检测到新版本", text(next(set).getWindow().getDecorView(), R.id.dialog_message));
        // With the server stopped the same check fails asynchronously with the connection toast.
        server.stop();
        click(set, R.id.layout_check_update);
        waitFor(() -> "连接服务器失败".equals(toast()));
    }

    /** Signs in, lets the system create the update service the home screen starts, and opens settings from "mine". */
    private Activity settings() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn();
        // Creating the service from the intent the home screen started makes the update service
        // exist when settings asks for a check.
        Robolectric.buildService(UpdateService.class, shadowOf(home).getNextStartedService()).create();
        click(home, R.id.five);
        home.getSupportFragmentManager().findFragmentByTag("fives").getView().findViewById(R.id.right_image).performClick();
        return next(home);
    }

    /** The page the screen's web view loads, as the server serves it. */
    private static String page(Activity web) throws Exception {
        // The web view is the first child of weblayout; its shadow records the last URL passed to
        // it.
        String url = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.weblayout)).getChildAt(0)).getLastLoadedUrl();
        // readAllBytes needs Java 9 or later; decoding as UTF-8 keeps the Chinese page text
        // comparable.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

/*
 * Checks the dashboard's three CircleView rings against the server's course statistics reply and
 * checks the screen each ring opens. Ring state is read through reflection on CircleView's private
 * fields, so a renamed field breaks ring() with NoSuchFieldException. One test wraps the server's
 * handler for the statistics route in a dynamic proxy, which strips a field from the reply before
 * the dashboard loads.
 */
package com.gardetra.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.gardetra.AppTest;
import com.gardetra.club.coach.IncomeStatisticsActivity;
import com.gardetra.club.coach.R;
import com.gardetra.club.coach.TodayActivity;
import com.gardetra.club.coach.WeekCourseCountActivity;
import com.gardetra.decode.CircleView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.gardetra.club.coach.HomePageTest.model;
import static com.gardetra.club.coach.HomePageTest.reply;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard: the three rings from /coach/coursestat and the screens they open. */
public class HomePageFragmentTest extends AppTest {

    @Test
    public void ringsShowTheStatsAndOpenTheirScreens() throws Exception {
        Activity home = signIn();
        JSONObject stat = new JSONObject(reply("/coach/coursestat"));
        String[] totals = {"daycoursetotal", "weekrevenuetotal", "weekcoursetotal"};
        int[] rings = {R.id.circle_left, R.id.right_top, R.id.right_bottom};
        Class<?>[] opens = {TodayActivity.class, IncomeStatisticsActivity.class, WeekCourseCountActivity.class};
        waitForRings(home, stat);
        // The three arrays are read in parallel by index. Ring i's full scale must equal totals[i]
        // parsed as a float with zero tolerance, and tapping it must start opens[i].
        for (int i = 0; i < 3; i++) {
            assertEquals(Float.parseFloat(stat.getString(totals[i])), (Float) ring(home, rings[i], "max"), 0);
            click(home, rings[i]);
            assertEquals(opens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tappingHomeAsksAgain() throws Exception {
        Activity home = signIn();
        waitForRings(home, new JSONObject(reply("/coach/coursestat")));
        server.stop();
        click(home, R.id.one);
        // With the server stopped, the failure toast can only come from a new request, which shows
        // that tapping the home tab asks for the statistics again.
        waitFor(() -> "服务器连接失败,请重试".equals(toast()));
    }

    @Test
    public void aRingMadeInCodeDraws() {
        CircleView ring = new CircleView(RuntimeEnvironment.getApplication());
        ring.setTextOne("3");
        ring.layout(0, 0, 100, 100);
        // Passes when a ring built with only a context and given one text draws without throwing.
        ring.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStatisticMissingFromTheReplyCountsAsNone() throws Exception {
        Map<String, Object> routes = (Map<String, Object>) model(server, "routes");
        Object stat = routes.get("/coach/coursestat");
        // The proxy implements the route value's first interface. Every call goes to the original
        // handler, and the JSON it returns then loses its coursestat entry.
        Class<?> endpoint = stat.getClass().getInterfaces()[0];
        routes.put("/coach/coursestat", Proxy.newProxyInstance(endpoint.getClassLoader(), new Class<?>[]{endpoint}, (proxy, method, args) -> {
            // setAccessible lets the handler method be invoked even when its interface is not
            // public.
            method.setAccessible(true);
            JSONObject reply = (JSONObject) method.invoke(stat, args);
            reply.remove("coursestat");
            return reply;
        }));
        // The proxy is installed before signIn, so the dashboard's first request already gets the
        // trimmed reply. The wait then expects the left ring to read "0".
        Activity home = signIn();
        waitForRings(home, new JSONObject(reply("/coach/coursestat")).put("coursestat", "0"));
    }

    /** Waits until the three rings show the reply's counts. */
    private static void waitForRings(Activity home, JSONObject stat) throws Exception {
        waitFor(() -> ring(home, R.id.circle_left, "textString").equals(stat.getString("coursestat"))
                && ring(home, R.id.right_top, "textString").equals(stat.getString("weekrevenuestat"))
                && ring(home, R.id.right_bottom, "textString").equals(stat.getString("weekcoursestat")));
    }

    /** A ring's text or its full scale (CircleView keeps both to draw). */
    private static Object ring(Activity home, int id, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if CircleView has no field of that name.
        Field field = com.gardetra.decode.CircleView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(home.findViewById(id));
    }
}

/*
 * Opens income statistics from the home screen and compares what it shows with what the server
 * answers the same coach. The chart's texts are read by drawing the view onto a Robolectric canvas
 * and collecting every drawn string. The second test swaps the week-income route for a proxy that
 * returns fixed entries, one without an income and one with an empty income, and checks that a
 * zero is charted.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.gardetra.AppTest;
import com.gardetra.common.utils.ShiView;
import com.gardetra.common.utils.ShiViews;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static com.gardetra.club.coach.HomePageTest.model;
import static com.gardetra.club.coach.HomePageTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Income statistics, opened from the dashboard's income ring. */
public class IncomeStatisticsTest extends AppTest {

    @Test
    public void showsTheDayWeekAndMonthIncomeAndTheWeekChart() throws Exception {
        Activity home = signIn();
        click(home, R.id.right_top);
        Activity income = next(home);
        ViewGroup lay = income.findViewById(R.id.lay), lays = income.findViewById(R.id.lays);
        // The expected values are fetched from the server itself, so the test follows whatever
        // data it holds.
        JSONObject performance = new JSONObject(reply("/coach/performance"));
        JSONArray week = new JSONArray(reply("/coach/weekincome"));
        // Waits for both the month total and the chart view, since both appear only after loading.
        waitFor(() -> text(income.getWindow().getDecorView(), R.id.text_three).equals("￥" + performance.getString("monthrevenuestat") + "元")
                && lay.getChildCount() == 1);
        assertEquals("￥" + performance.getString("dayrevenuestat") + "元", text(lay.getRootView(), R.id.text_one));
        assertEquals("￥" + performance.getString("weekrevenuestat") + "元", text(lay.getRootView(), R.id.text_two));
        assertTrue(lay.getChildAt(0) instanceof ShiView && lays.getChildAt(0) instanceof ShiViews);
        List<String> drawn = drawn(lay.getChildAt(0));
        for (int i = 0; i < week.length(); i++) {
            assertTrue(drawn.contains(week.getJSONObject(i).getString("date")));
            assertTrue(drawn.contains(week.getJSONObject(i).getString("income")));
        }
    }

    @Test
    public void anEntryWithoutANumericIncomeIsChartedAsZero() throws Exception {
        // Routes is the server's map from path to handler. The handler is replaced by a dynamic
        // proxy over its own interfaces, so any call on it returns the fixed array.
        @SuppressWarnings("unchecked")
        Map<String, Object> routes = (Map<String, Object>) model(server, "routes");
        Object weekIncome = routes.get("/coach/weekincome");
        routes.put("/coach/weekincome", Proxy.newProxyInstance(weekIncome.getClass().getClassLoader(),
                weekIncome.getClass().getInterfaces(), (proxy, method, args) -> new JSONArray(
                        "[{\"date\":\"12-15\",\"income\":\"300\"},{\"date\":\"12-16\"},{\"date\":\"12-17\",\"income\":\"\"}]")));
        Activity home = signIn();
        click(home, R.id.right_top);
        ViewGroup lay = next(home).findViewById(R.id.lay);
        waitFor(() -> lay.getChildCount() == 1);
        // 12-16 has no income and 12-17 an empty one; finding "0" among the drawn texts shows that
        // such an entry is drawn as zero.
        assertTrue(drawn(lay.getChildAt(0)).containsAll(Arrays.asList("12-15", "300", "12-16", "12-17", "0")));
    }

    /** The texts the view draws. */
    private static List<String> drawn(View view) {
        // The bitmap only gives the view a surface to draw on. The texts come from the shadow
        // canvas's record of text draws, not from pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(2500, 1200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }
}

/*
 * Exercises the home screen's tab switching, the two-press Back exit and the location upload, and
 * holds helpers other tests import. The coach and model helpers read the server's in-memory state
 * by reflection, and reply fetches what the server answers the signed-in coach. The location tests
 * deliver a fix through Robolectric's shadow LocationManager. Because the location manager
 * singleton keeps listeners across tests, each of those tests resets it first.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.gardetra.AppTest;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.MyLocationManager;
import com.gardetra.fragment.HomePageFragment;
import com.gardetra.fragment.MineFragment;
import com.gardetra.fragment.ScheduleFragment;
import com.gardetra.stubserver.StubServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its five tabs, leaving with Back, and the location upload. */
public class HomePageTest extends AppTest {

    @Test
    public void tabsSwitchFragmentsAndMarkTheSelectedIcon() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn();
        // A tab's fragment counts as shown only when it exists and is visible; the previous tab's
        // fragment is then either gone or hidden, which shown reports as null.
        assertTrue(shown(home, "ones") instanceof HomePageFragment);
        click(home, R.id.two);
        assertTrue(shown(home, "twos") instanceof ScheduleFragment);
        assertNull(shown(home, "ones"));
        click(home, R.id.five);
        assertTrue(shown(home, "fives") instanceof MineFragment);
        assertNull(shown(home, "twos"));
        assertEquals(R.drawable.mine_icon_nomal, icon(home, R.id.image_five));
        assertEquals(R.drawable.schedul_icon_press, icon(home, R.id.image_two));
        assertEquals(R.drawable.home_page_icon_press, icon(home, R.id.image_one));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        Activity home = signIn();
        // The first Back only shows the toast; the second finishes the activity.
        home.onBackPressed();
        assertEquals("再次点击退出程序", toast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aFixIsPostedToTheServerWhoseAnswerStopsTheUpdates() throws Exception {
        MyLocationManager.getInstance().deactivate(); // the singleton outlives the previous test's app
        signIn();
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Signing in registers exactly one listener on the network provider.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        locations.simulateLocation(fix);
        // The server's answer to the posted fix makes the app unregister its listeners, which is
        // what this wait detects. Only after that are the stored coordinates checked.
        waitFor(() -> locations.getLocationUpdateListeners().isEmpty());
        // The coordinates are read back from the server's coach record as strings.
        assertEquals("23.13", coach(server).getString("locatex"));
        assertEquals("113.26", coach(server).getString("locatey"));
    }

    @Test
    public void aListenerMayRemoveItselfWhenAFixArrives() {
        MyLocationManager manager = MyLocationManager.getInstance();
        manager.setOnLocationSucessListener(null); // not a home screen left by an earlier test
        // A one-element array lets the anonymous listener count calls, since a captured local must
        // be effectively final.
        int[] calls = {0};
        manager.addOnLocationSucessListener(new MyLocationManager.OnLocationSucessListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                calls[0]++;
                // Removing itself during dispatch must not break the iteration. The second fix
                // then finds no listener, so the count stays at 1.
                manager.removeOnLocationSucessListener(this);
            }
        });
        AMapLocation fix = new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER));
        manager.onLocationChanged(fix);
        manager.onLocationChanged(fix);
        assertEquals(1, calls[0]);
    }

    private static Fragment shown(HomePageActivity home, String tag) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /**
     * Reads which drawable resource the tab image's background was created from, through
     * Robolectric's shadow.
     */
    private static int icon(Activity home, int id) {
        return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The seed coach's record in the server's model: a test's own setup, or the state a request left. */
    @SuppressWarnings("unchecked")
    public static JSONObject coach(StubServer server) throws Exception {
        // Takes the first entry of the coaches table as the signed-in coach; get(0) throws if that
        // table is empty.
        return ((Map<String, List<JSONObject>>) model(server, "tables")).get("coaches").get(0);
    }

    /**
     * Reaches the server's private backend field, then a field of that backend by name. A renamed
     * field fails with NoSuchFieldException rather than returning a wrong value.
     */
    public static Object model(StubServer server, String name) throws Exception {
        Field backend = StubServer.class.getDeclaredField("backend");
        backend.setAccessible(true);
        Field field = backend.getType().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(backend.get(server));
    }

    /** What the server answers the signed-in coach at path, for the values a screen must show. */
    public static String reply(String path) throws Exception {
        // The base URL comes from the gardetra.server system property, and the coach is fixed to
        // c1. The saved token is sent as the Authorization header, so call this only after signing
        // in.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gardetra.server") + path + "?coach=c1").openConnection();
        c.setRequestProperty("Authorization", GardetraPreferenceManager.getToken());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

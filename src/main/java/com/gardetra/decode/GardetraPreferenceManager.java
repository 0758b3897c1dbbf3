/*
 * Static helpers over one private SharedPreferences file named "gardetra", reached through
 * GardetraContextKeeper's instance, which therefore has to be available before any call. Reads of
 * missing string keys give "", and every write uses commit(), which saves to disk before it
 * returns. The class also reports screen size and a width ratio, passes version queries to
 * GardetraOSInfo, gives the download folder and starts or stops services.
 */
package com.gardetra.decode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.common.utils.GardetraOSInfo;
import com.gardetra.service.UpdateService;

import java.util.UUID;

/**
 * Settings kept in the app's SharedPreferences, and a few device facts.
 */
public class GardetraPreferenceManager {

    /**
     * The file is looked up on every call; Android hands back the same SharedPreferences object
     * for the same name within a process.
     */
    private static SharedPreferences getPreferences() {
        return GardetraContextKeeper.getInstance().getSharedPreferences("gardetra", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return getPreferences().getString("token", "");
    }

    public static void setToken(String token) {
        // commit() writes synchronously, so the token is on disk before setToken returns, at the
        // cost of blocking the calling thread.
        getPreferences().edit().putString("token", token).commit();
    }

    public static void setUserInfo(String phone, String pwd) {
        getPreferences().edit().putString("phone", phone).putString("password", pwd).commit();
    }

    public static String getPhoneNumber() {
        return getPreferences().getString("phone", "");
    }

    public static String getPassword() {
        return getPreferences().getString("password", "");
    }

    /**
     * A random id made on first use and kept from then on.
     */
    public static String getDeviceID() {
        // The null default tells "never stored" apart from a stored value, which a "" default
        // would blur.
        String id = getPreferences().getString("device_id", null);
        if (id == null) {
            // A random UUID is 36 characters; dropping its four hyphens leaves 32 hex digits.
            id = UUID.randomUUID().toString().replace("-", "");
            getPreferences().edit().putString("device_id", id).commit();
        }
        return id;
    }

    public static boolean getGuideFlag() {
        return getPreferences().getBoolean("guide", false);
    }

    public static void setGuideFlag(boolean flag) {
        getPreferences().edit().putBoolean("guide", flag).commit();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen width against the 720 px the chart sizes were made for.
     */
    public static float getRatio(Context context) {
        // Float division keeps the fraction: 1080 px gives 1.5, 720 gives 1.0 and 480 gives about
        // 0.667, where integer division would turn 1080/720 into 1.
        return getScreenWidth(context) / 720f;
    }

    public static int getVersionCode() {
        return GardetraOSInfo.getVersionCode();
    }

    public static String getVersionName() {
        return GardetraOSInfo.getVersionName();
    }

    /**
     * Download folder, ending with a separator.
     */
    public static String getSDCardPath() {
        String path = GardetraContextKeeper.getSavePath();
        // "/x/dl" becomes "/x/dl/" and "/x/dl/" stays as it is, so callers can append a file name
        // directly.
        return path.endsWith("/") ? path : path + "/";
    }

    public static void serviceRun(Context context, Class<?> cls) {
        context.startService(new Intent(context, cls));
    }

    public static void stopService(Context context) {
        // Unlike serviceRun, this always stops UpdateService, whatever class was started.
        context.stopService(new Intent(context, UpdateService.class));
    }
}

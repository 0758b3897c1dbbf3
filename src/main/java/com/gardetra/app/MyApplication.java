/*
 * Application object holding process-wide state: itself, every screen passed to addActivity and
 * the registration draft in dataInfo. onCreate builds DemoHXSDKHelper, whose constructor makes it
 * the HXSDKHelper instance, and initialises it, which lets setUserName, setPassword and logout
 * reach it. The screen list is emptied only by exit.
 */
package com.gardetra.app;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.gardetra.data.CommonDataInfo;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static String currentUserNick = "";
    /**
     * Draft of the registration steps.
     */
    public static CommonDataInfo dataInfo = new CommonDataInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GardetraContextKeeper.init(this, new Handler());
        new DemoHXSDKHelper().onInit(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every screen opened so far; the process stays.
     */
    public static void exit() {
        // Screens already finishing are not finished again; the list is then emptied.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void setUserName(String username) {
        // The chat helper commits the value to its SharedPreferences, and a null removes the saved
        // account.
        HXSDKHelper.getInstance().setHXId(username);
    }

    public void setPassword(String pwd) {
        HXSDKHelper.getInstance().setPassword(pwd);
    }

    public void logout(EMCallBack callback) {
        HXSDKHelper.getInstance().logout(callback);
    }
}

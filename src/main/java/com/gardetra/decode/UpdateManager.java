/*
 * Holds the message tags and the shared names used during app updates. The action strings and the
 * path are computed when the class first loads, so GardetraContextKeeper.getInstance() and
 * GardetraPreferenceManager must be ready before any field here is read.
 */
package com.gardetra.decode;

import com.gardetra.app.GardetraContextKeeper;

public class UpdateManager {

    public static final int SHOW_UPDATE_TAG = 7000;
    public static final int NO_UPDATE_TAG = 6000;
    public static final int BEGIN_DOWNLOAD_TAG = 1000;
    public static final int DOWNLOAD_OK_TAG = 2000;
    public static final int DOWNLOAD_ERROR_TAG = 3000;
    public static final int UPDATE_BEGIN_TAG = 4000;// 开始更新
    public static final int UPDATE_END_TAG = 5000;// 结束更新
    public static final int UPDATE_ERROR_TAG = 8000;// 更新错误
    public static final int AUTO_UPDATE_DOWNLOAD_TAG = 9000;// 自动更新下载APK管理器ok
    public static final int AUTO_UPDATE_INSTALL_TAG = 9001;// 自动更新 安装

    public static String apk_name = "guangzhucoach";
    /**
     * The package name is joined directly to this class's full name, with no separator between
     * them.
     */
    public static String update_action = GardetraContextKeeper
            .getInstance().getPackageName() + UpdateManager.class.getName();

    public static String download_action = GardetraContextKeeper
            .getInstance().getPackageName() + apk_name;

    public static String apk_path = GardetraPreferenceManager
            .getSDCardPath();
}

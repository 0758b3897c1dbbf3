/*
 * Keeps one Context and one Handler in static fields that every caller shares, and builds storage
 * paths from that Context. init and setInstance do the same work: both store the pair, and later
 * calls replace it. The path helpers check whether external storage is mounted, then return either
 * a folder named after the package on external storage or the app's internal files directory. All
 * path helpers read the stored Context on at least one branch, so init must run before any of
 * them.
 */
package com.gardetra.app;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

public class GardetraContextKeeper {
	
	/**
	 * Shared key string; its readers lie outside this code.
	 */
	public static final String GETDAY = "com.gardetra.getday";
	
	public static Context mContext;
	public  static Handler mHandler;
	
	public static void setInstance(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	public static Context getInstance() {
		return mContext;
	}
	
	public static Handler getHandler() {
		return mHandler;
	}
	
	public static void init(Context context,Handler handler){
		setInstance(context,handler);
	}
	
	public GardetraContextKeeper keeper;
	
	
	/**
	 * 根据需要返回存储路径
	 */
	public static String getContextFilePath() {
		// Only the MEDIA_MOUNTED state counts as usable, so read-only or absent storage falls back
		// to the internal directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return sdCardExist ? getSDCardPath() : getDataPath();
	}
	
	/**
	 * 返回Sdcard路径
	 */
	public static String getSDCardPath(){
		String path = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			// This result ends with a separator, but getDataPath returns a directory with no
			// trailing separator, so callers that append file names see both forms.
			path = sdDir + "/" + getInstance().getPackageName() + "/";
		}
		// When storage is not mounted this stays empty, and getSavePath tests for exactly that
		// case.
		return path;
	}
	
	/**
	 * 获取data/data存储路径
	 */
	public static String getDataPath(){
		File path = getInstance().getFilesDir();
		return path.getAbsolutePath();
	}
	
	public static String getSavePath(){
		String path = getSDCardPath();
		// TextUtils.isEmpty covers both null and empty strings, so an unmounted card sends the
		// call to the internal files directory.
		if (TextUtils.isEmpty(path)) {
			path = getDataPath();
		}
		return path;
	}
}

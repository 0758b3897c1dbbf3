package com.syvaria.utils;

import android.os.Environment;

import com.gardetra.app.GardetraContextKeeper;

public class CommonUtil {

	/** Whether external storage is mounted. */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The storage root, ending in "/": external storage when mounted, otherwise the app's internal
	 * files folder.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return GardetraContextKeeper.getDataPath() + "/";
	}
}

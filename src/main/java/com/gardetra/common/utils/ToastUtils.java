package com.gardetra.common.utils;

import android.widget.Toast;

import com.gardetra.app.GardetraContextKeeper;

public class ToastUtils {

	/**
	 * Shows text briefly with the application context; a null text (a missing server message)
	 * shows nothing. Call on the UI thread.
	 */
	public static void showShortToast(String text) {
		if (text == null) {
			return;
		}
		Toast.makeText(GardetraContextKeeper.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}

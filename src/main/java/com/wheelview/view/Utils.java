package com.wheelview.view;

import android.content.Context;

public final class Utils {

	private Utils() {
	}

	/** Turns a dp value into pixels (value * density). */
	public static float dpToPixel(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().density;
	}
}

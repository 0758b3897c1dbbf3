package com.wheelview.view;

import android.content.Context;

public final class Utils {

	private Utils() {
	}

	/** Despite the name, turns a dp value into pixels (value * density), as the callers use it. */
	public static float pixelToDp(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().density;
	}
}

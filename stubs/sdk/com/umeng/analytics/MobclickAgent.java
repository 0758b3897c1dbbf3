// Stand-in for the analytics SDK: nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}
}

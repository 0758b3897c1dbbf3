package com.gardetra.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view: the pages themselves are fragments shown elsewhere.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private final Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}

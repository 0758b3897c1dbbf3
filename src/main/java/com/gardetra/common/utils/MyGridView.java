package com.gardetra.common.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same non-scrolling grid as NoScrollGridView, under the name the venue form uses.
 */
public class MyGridView extends NoScrollGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

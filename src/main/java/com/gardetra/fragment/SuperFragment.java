/*
 * Base class that makes each subclass both a click listener and a network listener, and fixes the
 * order in which subclasses set up.
 */
package com.gardetra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gardetra.decode.NetDataDecode;

/**
 * 父类Fragment
 */
public abstract class SuperFragment extends Fragment implements View.OnClickListener,
		NetDataDecode.OnNetRequestListener {

	/**
	 * initView runs before initData, and both run before Fragment's own onActivityCreated.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	// 初始化控件
	public abstract void initView();

	// 初始化数据
	public abstract void initData();
}

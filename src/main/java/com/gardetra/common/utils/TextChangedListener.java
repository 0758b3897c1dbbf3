package com.gardetra.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls back after every text change. It keeps no state, so one instance can watch several fields.
 */
public class TextChangedListener implements TextWatcher {

	public interface CallBackInterface {
		void callback();
	}

	private final CallBackInterface callBackInterface;

	public TextChangedListener(CallBackInterface callBackInterface) {
		this.callBackInterface = callBackInterface;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (callBackInterface != null) {
			callBackInterface.callback();
		}
	}
}

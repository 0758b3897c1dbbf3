/*
 * Groups input helpers for one activity: a TextChangedListener built around the given callback, a
 * focus listener that validates the whole activity's form, and a key listener that hides the soft
 * keyboard on Enter. Callers attach the public listener fields to the views that need them.
 */
package com.gardetra.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

public class EditTextListnerUtil {
	Activity context;
	public TextChangedListener textChangedListener;
	TextChangedListener.CallBackInterface callBackInterface;

	public EditTextListnerUtil(Activity context, final TextChangedListener.CallBackInterface callBackInterface) {
		this.context = context;
		this.callBackInterface = callBackInterface;
		textChangedListener = new TextChangedListener(this.callBackInterface);
	}

	/**
	 * Hides the keyboard for the window that holds the view. A view that is not yet attached has
	 * no window token and is skipped, and any exception is swallowed.
	 */
	public void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs on both gaining and losing focus, since hasFocus is not checked. Validation
			// errors show as popups in the activity.
			FormValidator.validate(context, new SimpleErrorPopupCallback(context));
		}
	};

	public View.OnKeyListener hideKeyboardOnEnterListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false lets the key go on to normal handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				hideIM(v);
			}
			return false;
		}
	};
}

/*
 * Builds and shows several kinds of dialog. Two confirm dialogs use a custom layout, and their
 * confirm button calls back the activity or fragment that opened them. Other methods show
 * one-button notice dialogs, a dialog that opens the phone dialer for a number, and two
 * AlertDialog helpers shown as system alert windows. The instance is created lazily and shared, so
 * the listener field is shared too: each showDialog call replaces it, and a confirm click calls
 * whichever caller opened a dialog last. Every custom dialog looks up its views by id, so the
 * layouts must contain them.
 */
package com.gardetra.decode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.club.coach.R;

public class DialogManager {

	public interface MyDialogOnClckListener {
		void dialogConfirmClick();
	}

	static DialogManager dialogManager;
	MyDialogOnClckListener myDialogOnClckListener;

	public static DialogManager getInstance() {
		if (dialogManager == null) {
			dialogManager = new DialogManager();
		}
		return dialogManager;
	}
	
	public void showDialog(Activity activity,final String message) {
		// The activity must implement MyDialogOnClckListener, otherwise this cast throws
		// ClassCastException before any dialog is shown.
		myDialogOnClckListener = (MyDialogOnClckListener) activity;
		final Dialog configDialog = new Dialog(activity, R.style.selectorDialog);
		configDialog.setContentView(R.layout.normal_dialog_view);
		TextView dialog_title = (TextView) configDialog.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) configDialog.findViewById(R.id.dialog_message);
		dialog_title.setText("提示");
		dialog_message.setText(message);
		TextView sure_text = (TextView) configDialog.findViewById(R.id.sure_text);
		sure_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses before calling back, so the listener can open another dialog while
				// this one is already closed.
				configDialog.dismiss();
				myDialogOnClckListener.dialogConfirmClick();
			}
		});
		TextView cancel_text = (TextView) configDialog.findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				configDialog.dismiss();
			}
		});
		configDialog.show();
	}

	public void showDialog(Context context,final String message,Fragment fragment) {
		// Same flow as the activity version, except that the fragment supplies the callback and
		// the context supplies the window. The fragment must implement MyDialogOnClckListener.
		myDialogOnClckListener = (MyDialogOnClckListener) fragment;
		final Dialog configDialog = new Dialog(context, R.style.selectorDialog);
		configDialog.setContentView(R.layout.normal_dialog_view);
		TextView dialog_title = (TextView) configDialog.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) configDialog.findViewById(R.id.dialog_message);
		dialog_title.setText("提示");
		dialog_message.setText(message);
		TextView sure_text = (TextView) configDialog.findViewById(R.id.sure_text);
		sure_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				configDialog.dismiss();
				myDialogOnClckListener.dialogConfirmClick();
			}
		});
		TextView cancel_text = (TextView) configDialog.findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				configDialog.dismiss();
			}
		});
		configDialog.show();
	}

	/**
	 * Single-button dialog with a fixed title. Its button only dismisses and shows cancelText
	 * as its text.
	 */
	public void simpleDialog(Activity activity,final String message,final String cancelText) {
		final Dialog configDialog = new Dialog(activity, R.style.selectorDialog);
		configDialog.setContentView(R.layout.simple_dialog_view);
		TextView dialog_title = (TextView) configDialog.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) configDialog.findViewById(R.id.dialog_message);
		dialog_title.setText("提示");
		dialog_message.setText(message);
		TextView cancel_text = (TextView) configDialog.findViewById(R.id.cancel_text);
		cancel_text.setText(cancelText);
		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				configDialog.dismiss();
			}
		});
		configDialog.show();
	}


	/**
	 * Like the three-argument version, but the title is chosen by the caller instead of being
	 * fixed.
	 */
	public void simpleDialog(Activity activity,final String message,final String cancelText,String title) {
		final Dialog configDialog = new Dialog(activity, R.style.selectorDialog);
		configDialog.setContentView(R.layout.simple_dialog_view);
		TextView dialog_title = (TextView) configDialog.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) configDialog.findViewById(R.id.dialog_message);
		dialog_title.setText(title);
		dialog_message.setText(message);
		TextView cancel_text = (TextView) configDialog.findViewById(R.id.cancel_text);
		cancel_text.setText(cancelText);
		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				configDialog.dismiss();
			}
		});
		configDialog.show();
	}
	public void showPhoneDialog(final Activity activity, final String phoneNumber) {
		final Dialog phoneDialog = new Dialog(activity, R.style.selectorDialog);
		phoneDialog.setContentView(R.layout.phone_dialog_view);
		TextView phoneText = (TextView) phoneDialog.findViewById(R.id.call_phone_text);
		phoneText.setText(phoneNumber);
		phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
				// not place the call, so no call permission is needed. The dialog is cancelled
				// after the activity starts.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNumber));
				activity.startActivity(intent);
				phoneDialog.cancel();
			}
		});
		View cancleText = phoneDialog.findViewById(R.id.cancle_text);
		cancleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phoneDialog.cancel();
			}
		});
		phoneDialog.show();
	}
	
	public static void showSimpleDialog(Context context, String title,
			String content, DialogInterface.OnClickListener aCallBack) {
		// The builder uses GardetraContextKeeper.getInstance(), not the context argument. The
		// system alert window type, set before show(), lets the dialog appear outside an activity
		// window, which needs the system alert window permission.
		AlertDialog.Builder dialog = new AlertDialog.Builder(GardetraContextKeeper.getInstance());
		dialog.setTitle(title);
		dialog.setMessage(content);
		// The positive button runs aCallBack, and AlertDialog then closes the dialog on its own.
		dialog.setPositiveButton("确定", aCallBack);
		AlertDialog mDialog = dialog.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();

	}

	public static void showTwoBtnDialog(Context context, String title,
			String content, final MyDialogOnClckListener listener,
			DialogInterface.OnClickListener aCallBack2) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(content);
		// Cancels the dialog before calling the listener. The negative button runs aCallBack2, and
		// AlertDialog closes the dialog afterwards, even when aCallBack2 is null.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				listener.dialogConfirmClick();
			}
		}).setNegativeButton("取消", aCallBack2).create();
		AlertDialog mDialog = dialog.create();
		// Uses the same system alert window type as showSimpleDialog, so the same permission rule
		// applies.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

}

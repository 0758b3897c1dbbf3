/*
 * Keeps at most one non-cancelable ProgressDialog in a static field. Showing a new one first
 * dismisses the previous one, and cancelling dismisses it and clears the field.
 */
package com.gardetra.decode;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one waiting dialog the screens show while a request runs.
 */
public class ProgressDialogManager {

    private static ProgressDialog dialog;

    public static void showWaiteDialog(Context context, String msg) {
        cancelWaiteDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void cancelWaiteDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even when dismiss throws, so the next show starts from a clean
        // state.
        dialog = null;
    }
}

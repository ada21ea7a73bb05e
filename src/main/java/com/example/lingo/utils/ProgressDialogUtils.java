/*
 * Keeps at most one progress dialog in a static field: showing a new one first dismisses the old
 * one and drops it.
 */
package com.example.lingo.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** One progress dialog at a time. */
public class ProgressDialogUtils {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Activity activity, String message) {
        hideProgressDialog();
        // The old dialog is cleared before this check, so a null or finishing activity ends up
        // with no dialog at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Back and outside touches don't close it; only hideProgressDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // its window went with its activity
                }
            }
            // The field is cleared even when the dialog wasn't showing or dismiss threw, so the
            // next show starts fresh.
            dialog = null;
        }
    }
}

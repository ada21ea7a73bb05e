package com.example.lingo.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.example.lingo.R;

/** The permission to draw over other apps, which the floating window needs. */
public class FloatPermissionHelper {
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Granted at once when the app may draw over others; otherwise says why it is needed and
     * offers the system's overlay setting, and the answer for now is no.
     */
    public static void checkPermissionWithDialog(Activity activity, PermissionCallback callback) {
        if (Settings.canDrawOverlays(activity)) {
            callback.onResult(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.need_float_permission)
                .setMessage(R.string.need_float_permission_detail)
                .setPositiveButton(R.string.go_open, (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> callback.onResult(false))
                .show();
    }
}

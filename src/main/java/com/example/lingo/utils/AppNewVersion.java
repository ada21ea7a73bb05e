/*
 * Checks for an update. It queries the version model for Android records, takes the first one
 * returned as the newest and compares it with the installed version number by number. On the UI
 * thread it then offers the update in a dialog, or, when asked, shows a toast that the app is
 * current. A failed query shows nothing.
 */
package com.example.lingo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.example.lingo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Compares the app's version with the newest one that the server holds. */
public class AppNewVersion {
    static final String MODEL = "AppVersion";

    public static void checkNewVersionWithToast(boolean showToast, Activity activity) {
        Map<String, Object> where = new HashMap<>();
        where.put("platform", "android");
        CloudBaseClient.getInstance().getObjectList(MODEL, CloudBaseClient.buildFilter(where),
                new CloudBaseClient.CloudBaseObjectListCallback() {
            @Override
            public void onSuccess(List<CloudBaseObject> objects) {
                String current;
                try {
                    current = DeviceUtil.getVersionName(activity);
                } catch (Exception e) {
                    // An unreadable installed version counts as 0, so any server version above 0
                    // is offered.
                    current = "0";
                }
                // No sorting happens here; the order of the server's records decides which one is
                // newest.
                CloudBaseObject newest = objects.isEmpty() ? null : objects.get(0);
                boolean isNewer = newest != null && compare(newest.getString("version"), current) > 0;
                activity.runOnUiThread(() -> {
                    // The answer may arrive after the screen has closed, and then nothing is
                    // shown.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (isNewer) {
                        offer(activity, newest);
                    } else if (showToast) {
                        Toast.makeText(activity, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private static void offer(Activity activity, CloudBaseObject newest) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.discover_new_version) + " " + newest.getString("version"))
                .setMessage(newest.getString("description"))
                .setPositiveButton(R.string.immediate_updating, (dialog, which) -> {
                    try {
                        // When no app can open the record's url, a toast says the app store wasn't
                        // found.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newest.getString("url"))));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.app_store_not_found, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /** Compares dotted versions number by number: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so 2 and 2.0 are equal. The first part that differs
            // decides: 1.2.3 against 1.2.10 compares 3 with 10 and gives a negative result.
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            // Non-digits are dropped first, so 3-beta reads as 3. A part with no digits, or one
            // too long for an int, reads as 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

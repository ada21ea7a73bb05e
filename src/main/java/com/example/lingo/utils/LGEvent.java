/*
 * Logs app events to logcat and, for reported events, also stores them on the server as
 * EventReport objects. addReportAction logs first, then sends the user's device snapshot together
 * with the action and the optional detail. The send is asynchronous, and its outcome only shows in
 * the log.
 */
package com.example.lingo.utils;

import android.util.Log;

import com.example.lingo.user.User;

import java.util.HashMap;
import java.util.Map;

/** The app's event log: addAction logs; addReportAction also stores the event on the server. */
public class LGEvent {
    private static final String TAG = "LGEvent";
    static final String MODEL = "EventReport";

    public static void addAction(String action, Object detail) {
        Log.i(TAG, action + (detail != null ? " " + detail : ""));
    }

    public static void addReportAction(String action, Object detail) {
        addAction(action, detail);
        // The snapshot goes into a new map, so adding the action and detail keys doesn't change
        // the map that User returned.
        Map<String, Object> data = new HashMap<>(User.getInstance().buildDeviceSnapshotForEvent());
        data.put("action", action);
        if (detail != null) {
            data.put("detail", detail);
        }
        CloudBaseClient.getInstance().createObject(MODEL, data, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject object) {
            }

            @Override
            public void onFailure(Exception e) {
                // A failed report is only logged: the caller isn't told and nothing retries it.
                Log.w(TAG, "report " + action + " failed: " + e.getMessage());
            }
        });
    }
}

// Stand-in for the ad-tracking SDK (no registry serves it; ad services are not rebuilt): it logs.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void setUserUniqueId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void logAction(String action) {
        Log.i(TAG, action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, action + " " + params);
    }
}

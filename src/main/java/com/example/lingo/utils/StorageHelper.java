/*
 * Reads and writes strings and booleans in one private SharedPreferences file, which it opens
 * through the application context on every call.
 */
package com.example.lingo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lingo.GettingStartedApp;

/** The app's preferences. A missing string reads as "". */
public class StorageHelper {
    private static final String PREFS = "lingo_storage";

    /**
     * Not cached here. The platform returns the same preferences instance for the same file name
     * within a process.
     */
    private static SharedPreferences prefs() {
        return GettingStartedApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getStorageTrendsTypeString(String key) {
        return prefs().getString(key, "");
    }

    public static void saveStorageTrendsTypeString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // afterwards already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getStorageTrendsTypeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void saveStorageTrendsTypeBool(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}

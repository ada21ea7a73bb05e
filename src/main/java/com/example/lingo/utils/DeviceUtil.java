/*
 * Gives facts about the device: an id the app makes itself and keeps in preferences through
 * StorageHelper, plus the installed version name, the OS release, the brand and the model read
 * from the platform. Only the id has state; the other methods read the system on every call.
 */
package com.example.lingo.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/** The device: a stable id of the app's own, the app's and the system's versions, the model. */
public enum DeviceUtil {
    INSTANCE;

    private static final String KEY_DEVICE_ID = "lingo_device_id";

    /**
     * Reads the stored id and, when it is empty (StorageHelper returns "" for a missing key),
     * makes a random UUID and saves it, so later calls return the same value. Being synchronized
     * on the enum's single instance keeps two first calls from each saving a different UUID.
     */
    public synchronized String getDeviceId() {
        String id = StorageHelper.getStorageTrendsTypeString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            StorageHelper.saveStorageTrendsTypeString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    /**
     * getPackageInfo throws when the package manager can't find the app's own package, and that
     * exception reaches the caller.
     */
    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}

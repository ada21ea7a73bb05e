/*
 * Fetches and caches meeting join urls for ordered pairs of app keys. getMeetingJoinUrl asks the
 * server and stores a non-empty url under the pair before reporting success. Callers then read or
 * remove it by the same two keys. A key marks a meeting session only by its prefix.
 */
package com.example.lingo.main.tingwu;

import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Meeting (Tingwu) sessions: their keys, and the join url of a key pair, fetched from the
 * server's tingwuMeeting function and kept until it is read once and deleted.
 */
public final class Tingwu {
    static final String KEY_PREFIX = "tingwu-";
    static final String FUNCTION = "tingwuMeeting";
    /**
     * Concurrent, because the server callback's thread writes it while other code may read or
     * remove entries.
     */
    private static final Map<String, String> meetingUrls = new ConcurrentHashMap<>();

    private Tingwu() {
    }

    public static boolean isTingWu(String appKey) {
        // Null is not a meeting key.
        return appKey != null && appKey.startsWith(KEY_PREFIX);
    }

    private static String pair(String appKey, String toAppKey) {
        // Order matters: the pairs (a, b) and (b, a) are stored apart.
        return appKey + "|" + toAppKey;
    }

    public static String meetingUrlWithAppKey(String appKey, String toAppKey) {
        return meetingUrls.get(pair(appKey, toAppKey));
    }

    public static void deleteMeetingUrlWithAppKey(String appKey, String toAppKey) {
        meetingUrls.remove(pair(appKey, toAppKey));
    }

    public static void getMeetingJoinUrl(String appKey, String toAppKey, TingwuCreateUrlCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("toAppKey", toAppKey);
        CloudBaseClient.getInstance().callFunctionObject(FUNCTION, params, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject object) {
                String url = object != null ? object.getString("meetingJoinUrl") : null;
                // A missing or empty url counts as a failure, and nothing is cached.
                if (url == null || url.isEmpty()) {
                    callback.onFailure(new Exception("no meeting join url"));
                    return;
                }
                // Stored before the callback runs, so the callback can already find it with
                // meetingUrlWithAppKey.
                meetingUrls.put(pair(appKey, toAppKey), url);
                callback.onSuccess(url);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}

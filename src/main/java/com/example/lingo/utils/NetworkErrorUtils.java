/*
 * Sorts error messages into network failures and other errors by keyword, and turns them into
 * fixed Chinese messages for the user or into a detail map for the log. All three public methods
 * use the same test.
 */
package com.example.lingo.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Network failures in words a user understands, and their detail for the event log. */
public class NetworkErrorUtils {
    private static boolean isNetworkFailure(String message) {
        // Matching looks for substrings without regard to case. For example, "Connection reset"
        // matches through "connection", and a null message counts as no network failure.
        String m = message == null ? "" : message.toLowerCase(Locale.ROOT);
        return m.contains("timeout") || m.contains("timed out") || m.contains("unable to resolve host")
                || m.contains("failed to connect") || m.contains("connection") || m.contains("network");
    }

    public static String toUserFriendlyMessage(String message) {
        return isNetworkFailure(message) ? "网络连接异常，请检查网络后重试" : message;
    }

    public static String meetingJoinUrlFailureMessage(String detail) {
        // Unlike toUserFriendlyMessage, a detail that isn't a network failure also gets a fixed
        // message, so the raw detail never reaches the user here.
        return isNetworkFailure(detail) ? "网络连接异常，获取翻译会话失败，请检查网络后重试" : "获取翻译会话失败，请稍后重试";
    }

    public static Map<String, String> buildErrorDetail(String detail) {
        Map<String, String> map = new HashMap<>();
        map.put("detail", detail == null ? "" : detail);
        // The flag is stored as the string "true" or "false".
        map.put("network", String.valueOf(isNetworkFailure(detail)));
        return map;
    }
}

/*
 * Keeps the translation service's access token in memory and in storage. The singleton's
 * constructor loads the saved token and its expiry, and starts a background fetch when either is
 * missing or has expired. fetchToken posts the client credentials to the token path, then saves
 * the new token with its expiry time in milliseconds.
 */
package com.example.lingo.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The translation service's access token, fetched from its token path and kept until it
 * expires; forceRefreshToken fetches a new one (the translators call it on error 111).
 */
public enum APP_KEY {
    INSTANCE;

    private static final String TAG = "APP_KEY";
    private static final String TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";
    private static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";
    private static final String BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
    private static final String KEY_TOKEN = "baidu_access_token";
    private static final String KEY_TOKEN_EXPIRES = "baidu_access_token_expires";

    /**
     * Callers read this directly. It holds the stored or old value until a background fetch
     * replaces it, so it may be empty or expired for a while after start.
     */
    public volatile String BAIDU_ACCESS_TOKEN;

    APP_KEY() {
        BAIDU_ACCESS_TOKEN = StorageHelper.getStorageTrendsTypeString(KEY_TOKEN);
        String expires = StorageHelper.getStorageTrendsTypeString(KEY_TOKEN_EXPIRES);
        if (TextUtils.isEmpty(BAIDU_ACCESS_TOKEN) || TextUtils.isEmpty(expires)
                || Long.parseLong(expires) <= System.currentTimeMillis()) {
            // The fetch runs on another thread, so construction returns at once.
            forceRefreshToken();
        }
    }

    public static Gson getGson() {
        return NetworkModule.getGson();
    }

    public void forceRefreshToken() {
        ThreadManager.getInstance().execute(this::fetchToken);
    }

    @SuppressWarnings("unchecked")
    private void fetchToken() {
        String url = TOKEN_URL + "?grant_type=client_credentials&client_id=" + BAIDU_API_KEY
                + "&client_secret=" + BAIDU_SECRET_KEY;
        Request request = new Request.Builder().url(url).post(RequestBody.create(new byte[0])).build();
        try (Response response = NetworkModule.getClient().newCall(request).execute()) {
            Map<String, Object> body = getGson().fromJson(response.body().string(), Map.class);
            Object token = body != null ? body.get("access_token") : null;
            // A reply without a token leaves the held token and its expiry as they were.
            if (token == null) {
                Log.w(TAG, "no token: " + body);
                return;
            }
            // A missing or non-numeric expires_in counts as 0, which saves an expiry of now, so
            // the next start fetches again.
            long expiresIn = body.get("expires_in") instanceof Number ? ((Number) body.get("expires_in")).longValue() : 0;
            BAIDU_ACCESS_TOKEN = token.toString();
            StorageHelper.saveStorageTrendsTypeString(KEY_TOKEN, BAIDU_ACCESS_TOKEN);
            StorageHelper.saveStorageTrendsTypeString(KEY_TOKEN_EXPIRES,
                    String.valueOf(System.currentTimeMillis() + expiresIn * 1000));
        } catch (Exception e) {
            Log.w(TAG, "token fetch failed", e);
        }
    }
}

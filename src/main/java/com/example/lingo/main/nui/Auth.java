package com.example.lingo.main.nui;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The speech service's token, from the server's nlsToken function, kept until it expires. Called
 * on the transcriber's own thread, so it waits for the server.
 */
public enum Auth {
    INSTANCE;

    private static final String TAG = "Auth";
    static final String FUNCTION = "nlsToken";

    public volatile String token;
    private volatile long expiresAtMs;

    /** The account for the recogniser: token, when one can be had. */
    public static JSONObject getTicket() {
        JSONObject ticket = new JSONObject();
        if (tokenIfExpired()) {
            ticket.put("token", INSTANCE.token);
        }
        return ticket;
    }

    /** Fetches a new token when there is none or it has expired; true when a valid one is held. */
    public static boolean tokenIfExpired() {
        if (INSTANCE.token == null || System.currentTimeMillis() >= INSTANCE.expiresAtMs) {
            INSTANCE.fetch();
        }
        return INSTANCE.token != null && System.currentTimeMillis() < INSTANCE.expiresAtMs;
    }

    private void fetch() {
        CountDownLatch done = new CountDownLatch(1);
        CloudBaseClient.getInstance().callFunctionObject(FUNCTION, new HashMap<>(), new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject object) {
                if (object != null && object.getString("token") != null) {
                    token = object.getString("token");
                    // expireTime is in seconds since 1970
                    expiresAtMs = Long.parseLong(object.getString("expireTime")) * 1000;
                }
                done.countDown();
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "token fetch failed", e);
                done.countDown();
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

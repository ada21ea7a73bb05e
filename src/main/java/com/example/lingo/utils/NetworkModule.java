package com.example.lingo.utils;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one HTTP client and Gson. With the system property lingo.server set (for example
 * http://127.0.0.1:8080), every request goes to that origin with its path and query kept.
 */
public class NetworkModule {
    public static final String SERVER_PROPERTY = "lingo.server";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl origin = serverOrigin();
                if (origin == null) {
                    return chain.proceed(request);
                }
                return chain.proceed(request.newBuilder().url(atOrigin(request.url(), origin)).build());
            })
            .build();
    private static final Gson gson = new Gson();

    public static OkHttpClient getClient() {
        return client;
    }

    public static Gson getGson() {
        return gson;
    }

    /** The url at the lingo.server origin when that is set, else the url itself; for clients other than OkHttp. */
    public static String serverUrl(String url) {
        HttpUrl origin = serverOrigin();
        HttpUrl parsed = HttpUrl.parse(url);
        return origin == null || parsed == null ? url : atOrigin(parsed, origin).toString();
    }

    private static HttpUrl atOrigin(HttpUrl url, HttpUrl origin) {
        return url.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
    }

    /** The origin that lingo.server names, or null when it is unset. */
    public static HttpUrl serverOrigin() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isEmpty() ? null : HttpUrl.parse(server);
    }
}

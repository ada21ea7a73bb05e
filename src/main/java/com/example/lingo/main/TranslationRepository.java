/*
 * Translates a chat item's text through a remote text-translation endpoint and writes the result
 * into the item's speakContent. The public translateText hands off to a private overload with
 * isRetry false. That overload builds a JSON body and enqueues an asynchronous OkHttp call. In
 * onResponse it either refreshes the token and reschedules itself with isRetry true, or joins the
 * returned segments. Callbacks get the caller's position back unchanged and run on OkHttp's
 * callback threads, not on the main thread.
 */
package com.example.lingo.main;

import androidx.annotation.NonNull;

import com.example.lingo.utils.APP_KEY;
import com.example.lingo.utils.NetworkModule;
import com.example.lingo.utils.ThreadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TranslationRepository {

    private static final String TAG = "TranslationRepository";
    private final OkHttpClient client = NetworkModule.getClient();
    private final Gson gson = NetworkModule.getGson();

    public interface TranslateCallback {
        void onSuccess(int position, ChatItem item);
        void onFailed(int position, ChatItem item);
    }

    public void translateText(ChatItem item, String text, int position, TranslateCallback callback) {
        translateText(item, text, position, false, callback);
    }

    /**
     * isRetry limits the token refresh and resend to one attempt per translation.
     */
    private void translateText(ChatItem item, String text, int position, boolean isRetry, TranslateCallback callback) {
        // Null or empty text returns without any callback, so the caller gets neither onSuccess
        // nor onFailed.
        if(text == null || text.isEmpty()){
            return;
        }
        // 文本需转义后再拼入 JSON
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                String.format("{\"from\":\"%s\",\"to\":\"%s\",\"q\":%s}",
                        item.fromCode, item.toCode, JSONObject.quote(text))
        );

        // The token is read each time a request is built, so the retry after forceRefreshToken
        // picks up whatever value the refresh has stored by then.
        String url = "https://aip.baidubce.com/rpc/2.0/mt/texttrans/v1?access_token="
                + APP_KEY.INSTANCE.BAIDU_ACCESS_TOKEN;

        Request request = new Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A transport failure leaves speakContent unchanged.
                callback.onFailed(position, item);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-2xx replies and replies without a body are closed here, because their body
                // is never read.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject errorJson = new org.json.JSONObject(responseBody);
                        // A missing error_code defaults to 0 and is treated as success, so parsing
                        // goes on.
                        int errorCode = errorJson.optInt("error_code", 0);

                        // The first 111 refreshes the token and retries once after 3 s. Any other
                        // error code, or a second 111, is reported through onFailed.
                        if (errorCode == 111 && !isRetry) {
                            APP_KEY.INSTANCE.forceRefreshToken();
                            ThreadManager.getInstance().schedule(
                                    () -> translateText(item, text, position, true, callback),
                                    3, TimeUnit.SECONDS
                            );
                            return;
                        }
                        if (errorCode != 0) {
                            callback.onFailed(position, item);
                            return;
                        }

                        // The same body is parsed again with Gson into plain maps and lists; if
                        // the shape differs, the casts below throw and the catch reports onFailed.
                        Type jsonType = new TypeToken<Map<String, Object>>() {}.getType();
                        Map<String, Object> data = gson.fromJson(responseBody, jsonType);
                        Map<String, Object> result = (Map<String, Object>) data.get("result");
                        StringBuilder builder = new StringBuilder();
                        if (result != null) {
                            ArrayList<Map<String, Object>> translations =
                                    (ArrayList<Map<String, Object>>) result.get("trans_result");

                            if (translations != null) {
                                // Segments are joined with no separator, so dst values "Hello."
                                // and "World." give "Hello.World."; null entries and entries
                                // without dst are skipped.
                                for (Map<String, Object> translation : translations) {
                                    if (translation != null && translation.get("dst") != null) {
                                        builder.append((String) translation.get("dst"));
                                    }
                                }
                            }
                        }
                        // A success reply without result or trans_result still ends in onSuccess,
                        // with speakContent set to an empty string.
                        item.speakContent = builder.toString();
                        callback.onSuccess(position, item);
                    } catch (Exception e) {
                        // Any parsing or cast error clears speakContent before reporting failure,
                        // so the item never keeps half-built text.
                        item.speakContent = "";
                        callback.onFailed(position, item);
                    }
                } else {
                    response.close();
                    callback.onFailed(position, item);
                }
            }
        });
    }
}

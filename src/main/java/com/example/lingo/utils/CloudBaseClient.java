/*
 * Wraps a cloud backend's HTTP API for data-model records, cloud functions, sign-in, SMS
 * verification and file storage, all as asynchronous OkHttp calls that report through callback
 * interfaces. Data requests are built by createRequestBuilder, which adds the current bearer
 * token. They are held by executeWhenAuthReady until setAuthReady runs, then sent by one of three
 * WithRetry executors that unpack the JSON envelope and, on HTTP 401 or a token or expiry error,
 * refresh once through refreshToken and resend. Auth calls go straight to executeAuthRequest,
 * which stores the returned tokens in fields and in StorageHelper; the retry path then reads those
 * fields to rebuild the Authorization header. Concurrent refreshes collapse into one token call
 * through a shared waiter list, and only verification callbacks are moved to the main thread.
 */
package com.example.lingo.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.lingo.user.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudBaseClient {
    private static final String TAG = "CloudBaseClient";
    /**
     * Media type for every JSON body; only uploadFileToUrl uses a different type, taken from the
     * caller.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    
    /**
     * Roots that request URLs are concatenated onto; STORAGE_URL stays null until getStorageUrl
     * first runs.
     */
    private String BASE_URL;
    private String FUNCTIONS_URL;
    private String AUTH_URL;
    private String STORAGE_URL;
    private OkHttpClient client;
    private Gson gson;
    /**
     * Read by createRequestBuilder when a request is built, so a request keeps the token of that
     * moment even while it waits in the queue; replaced by setToken and by each successful auth
     * response.
     */
    private String token;
    /**
     * Sent by refreshToken to obtain a new pair; when null or empty, refreshToken fails at once
     * without a network call.
     */
    private String refreshToken;
    /**
     * Scope string from the latest successful auth response, null when the response had none; only
     * executeAuthRequest writes it.
     */
    private String lastAuthScope;
    private static final String KEY_CLOUDBASE_TOKEN = "cloudbase_token";
    private static final String KEY_CLOUDBASE_REFRESH_TOKEN = "cloudbase_refresh_token";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CloudBaseClient instance;
    /**
     * Static and shared by all callers; nothing in this class sets it back to false once
     * setAuthReady has run.
     */
    private static boolean isAuthReady = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * FIFO queue of request runnables waiting for setAuthReady; guarded by its own monitor.
     */
    private static final List<Runnable> pendingRequests = new ArrayList<>();
    /**
     * Static, so the latest listener set replaces any earlier one for the whole process.
     */
    private static TokenRefreshFailureListener tokenRefreshFailureListener;
    /**
     * True while one token-refresh call is outstanding; read and written only while holding
     * refreshWaiters, which also guards the list of callers waiting on that call.
     */
    private volatile boolean refreshInProgress = false;
    private final List<CloudBaseAuthCallback> refreshWaiters = new ArrayList<>();
    
    /**
     * Receives the raw response body string, as returned by post, put, function calls, sign-out
     * and the upload-info step.
     */
    public interface CloudBaseCallback {
        void onSuccess(String response);
        void onFailure(Exception e);
    }
    
    /**
     * Receives one record wrapped as a CloudBaseObject, or null when the response carried no
     * usable record.
     */
    public interface CloudBaseObjectCallback {
        void onSuccess(CloudBaseObject object);
        void onFailure(Exception e);
    }
    
    /**
     * On success the list is never null, though it may be empty when the response had no records.
     */
    public interface CloudBaseObjectListCallback {
        void onSuccess(List<CloudBaseObject> objects);
        void onFailure(Exception e);
    }
    
    /**
     * Used by every sign-in, sign-up and refresh call; expiresIn is 0 when the response omits
     * expires_in.
     */
    public interface CloudBaseAuthCallback {
        void onSuccess(String accessToken, String refreshToken, int expiresIn, String sub);
        void onFailure(Exception e);
    }

    public interface TokenRefreshFailureListener {
        void onTokenRefreshFailure(Exception e);
    }
    
    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from each creating a
     * client.
     */
    public static CloudBaseClient getInstance() {
        if (instance == null) {
            synchronized (CloudBaseClient.class) {
                if (instance == null) {
                    instance = new CloudBaseClient();
                }
            }
        }
        return instance;
    }
    
    /**
     * Reloads the token pair persisted by earlier sessions, so hasValidCredentials and the first
     * requests can use it before any sign-in runs in this process.
     */
    private CloudBaseClient() {
        this.client = NetworkModule.getClient();
        this.gson = NetworkModule.getGson();
        this.BASE_URL = "https://your-env-id.api.tcloudbasegateway.com/v1/model/prod";
        this.FUNCTIONS_URL = "https://your-env-id.api.tcloudbasegateway.com/v1/functions";
        this.AUTH_URL = "https://your-env-id.api.tcloudbasegateway.com/auth/v1";
        this.token = StorageHelper.getStorageTrendsTypeString(KEY_CLOUDBASE_TOKEN);
        this.refreshToken = StorageHelper.getStorageTrendsTypeString(KEY_CLOUDBASE_REFRESH_TOKEN);
    }
    
    public void setToken(String token) {
        this.token = token;
        // A null token is stored as an empty string; hasValidCredentials and createRequestBuilder
        // treat empty as no token.
        StorageHelper.saveStorageTrendsTypeString(KEY_CLOUDBASE_TOKEN, token == null ? "" : token);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        StorageHelper.saveStorageTrendsTypeString(
                KEY_CLOUDBASE_REFRESH_TOKEN,
                refreshToken == null ? "" : refreshToken
        );
    }

    public String getLastAuthScope() {
        return lastAuthScope;
    }

    /**
     * Checks only that both tokens are present and non-empty, not whether they have expired; it
     * gates the 401 refresh path through shouldAttemptTokenRefresh.
     */
    public boolean hasValidCredentials() {
        return token != null && !token.isEmpty()
                && refreshToken != null && !refreshToken.isEmpty();
    }
    
    /**
     * Sets the flag before draining, then replays queued requests in the order they were queued,
     * on the calling thread and while holding the queue lock. Each runnable only enqueues an
     * OkHttp call or fails at once, so the drain itself does not wait on the network.
     */
    public static void setAuthReady() {
        isAuthReady = true;
        synchronized (pendingRequests) {
            for (Runnable request : pendingRequests) {
                request.run();
            }
            pendingRequests.clear();
        }
    }
    
    public static boolean isAuthReady() {
        return isAuthReady;
    }
    
    // Requests issued before authentication is ready are queued until setAuthReady() is called.
    private void executeWhenAuthReady(Runnable request) {
        if (isAuthReady) {
            request.run();
        } else {
            synchronized (pendingRequests) {
                // Read again under the lock, so a request that comes after the drain runs at once.
                if (isAuthReady) {
                    request.run();
                } else {
                    pendingRequests.add(request);
                }
            }
        }
    }
    
    /**
     * Every data, function, upload-info and user-edit request starts here; the Authorization
     * header is added only when a non-empty token exists at build time, so a request built before
     * sign-in carries none.
     */
    private Request.Builder createRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json");
        
        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        
        return builder;
    }

    /**
     * GET to model/id/get; the id is placed into the path as given, without encoding.
     */
    public void getObjectById(String modelName, String id, CloudBaseObjectCallback callback) {
        String url = BASE_URL + "/" + modelName + "/" + id + "/get";
        Request.Builder builder = createRequestBuilder(url).get();
        Request request = builder.build();
        executeObjectRequest(request, callback);
    }
    
    /**
     * Builds a body such as {"filter": where, "pageSize": 10, "pageNumber": 1}; orderBy is added
     * only when it is non-null and non-empty, and the reply is turned into a list of records.
     */
    public void getObjectList(String modelName, Map<String, Object> where, int pageSize, int pageNumber, List<Map<String, Object>> orderBy, CloudBaseObjectListCallback callback) {
        String url = BASE_URL + "/" + modelName + "/list";
        Map<String, Object> payload = new HashMap<>();
        payload.put("filter", where);
        payload.put("pageSize", pageSize);
        payload.put("pageNumber", pageNumber);
        if (orderBy != null && !orderBy.isEmpty()) {
            payload.put("orderBy", orderBy);
        }
        postObjectList(url, payload, callback);
    }
    
    /**
     * Defaults to the first page of 10 records with no ordering.
     */
    public void getObjectList(String modelName, Map<String, Object> where, CloudBaseObjectListCallback callback) {
        getObjectList(modelName, where, 10, 1, null, callback);
    }
    
    /**
     * Same endpoint as getObjectOne, but the caller gets the raw body string instead of an
     * extracted record.
     */
    public void getOne(String modelName, Map<String, Object> where, CloudBaseCallback callback) {
        String url = BASE_URL + "/" + modelName + "/get";
        Map<String, Object> payload = new HashMap<>();
        payload.put("filter", where);
        post(url, payload, callback);
    }
    
    public void getObjectOne(String modelName, Map<String, Object> where, CloudBaseObjectCallback callback) {
        String url = BASE_URL + "/" + modelName + "/get";
        Map<String, Object> payload = new HashMap<>();
        payload.put("filter", where);
        postObject(url, payload, callback);
    }
    
    /**
     * The record fields are nested under "data"; the reply is unpacked to the created record when
     * extractSingleRecord can find one.
     */
    public void createObject(String modelName, Map<String, Object> data, CloudBaseObjectCallback callback) {
        String url = BASE_URL + "/" + modelName + "/create";
        Map<String, Object> payload = new HashMap<>();
        payload.put("data", data);
        postObject(url, payload, callback);
    }
    
    /**
     * The only data call sent with PUT; the filter and new field values travel together in one
     * body.
     */
    public void update(String modelName, Map<String, Object> where, Map<String, Object> data, CloudBaseCallback callback) {
        String url = BASE_URL + "/" + modelName + "/update";
        Map<String, Object> payload = new HashMap<>();
        payload.put("filter", where);
        payload.put("data", data);
        put(url, payload, callback);
    }
    
    /**
     * Same endpoint and body as upsertObject; this variant passes back the raw body string.
     */
    public void upsert(String modelName, Map<String, Object> where, Map<String, Object> data, CloudBaseCallback callback) {
        String url = BASE_URL + "/" + modelName + "/upsert";
        Map<String, Object> payload = new HashMap<>();
        payload.put("filter", where);
        payload.put("data", data);
        post(url, payload, callback);
    }

    public void upsertObject(String modelName, Map<String, Object> where, Map<String, Object> data, CloudBaseObjectCallback callback) {
        String url = BASE_URL + "/" + modelName + "/upsert";
        Map<String, Object> payload = new HashMap<>();
        payload.put("filter", where);
        payload.put("data", data);
        postObject(url, payload, callback);
    }
    
    /**
     * The params map is sent as the whole JSON body, not wrapped under "data" or "filter".
     */
    public void callFunction(String functionName, Map<String, Object> params, CloudBaseCallback callback) {
        String url = FUNCTIONS_URL + "/" + functionName;
        post(url, params, callback);
    }
    
    public void callFunctionObject(String functionName, Map<String, Object> params, CloudBaseObjectCallback callback) {
        String url = FUNCTIONS_URL + "/" + functionName;
        postObject(url, params, callback);
    }
    
    /**
     * Serializes the payload, logs the URL and body, and sends a JSON POST through executeRequest,
     * so it is queued until auth is ready and retried once after a refresh.
     */
    private void post(String url, Map<String, Object> payload, CloudBaseCallback callback) {
        String jsonBody = gson.toJson(payload);
        Log.d(TAG, "POST Request to: " + url);
        Log.d(TAG, "Request body: " + jsonBody);
        RequestBody body = RequestBody.create(jsonBody, JSON);
        
        Request.Builder builder = createRequestBuilder(url)
                .addHeader("Content-Type", "application/json")
                .post(body);
        
        Request request = builder.build();
        executeRequest(request, callback);
    }
    
    /**
     * Same as post but with PUT; used only by update.
     */
    private void put(String url, Map<String, Object> payload, CloudBaseCallback callback) {
        String jsonBody = gson.toJson(payload);
        Log.d(TAG, "PUT Request to: " + url);
        Log.d(TAG, "Request body: " + jsonBody);
        RequestBody body = RequestBody.create(jsonBody, JSON);
        
        Request.Builder builder = createRequestBuilder(url)
                .addHeader("Content-Type", "application/json")
                .put(body);
        
        Request request = builder.build();
        executeRequest(request, callback);
    }
    
    private void executeRequest(Request request, CloudBaseCallback callback) {
        // Each call starts with retryCount 0, which allows exactly one refresh-and-resend.
        executeWhenAuthReady(() -> executeRequestWithRetry(request, callback, 0));
    }

    /**
     * Raw-body executor: a successful response goes to onSuccess unchanged unless it parses as an
     * error envelope, and token-related failures trigger a single refresh and resend.
     */
    private void executeRequestWithRetry(Request originalRequest, CloudBaseCallback callback, int retryCount) {
        // Checked before every attempt, the resend included, so a session flagged for re-login
        // while a refresh ran is never sent again.
        if (User.needsReLogin()) {
            callback.onFailure(new IOException("Session expired, re-login required"));
            return;
        }

        // OkHttp runs these callbacks on its own worker threads, so callers must not touch UI
        // state directly in their callbacks.
        client.newCall(originalRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request failed: " + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "Response code: " + response.code());
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d(TAG, "Response body: " + responseBody);
                    // A body that Gson cannot read as a map leaves result null and is passed
                    // through as a raw string, so endpoints that answer with arrays or plain text
                    // still succeed.
                    try {
                        Map<String, Object> result = null;
                        try {
                            result = parseResponse(responseBody);
                        } catch (Exception e) {
                            Log.w(TAG, "Response is not JSON, treating as raw string", e);
                        }
                        if (result != null && isErrorResponse(result)) {
                            String errorMsg = getErrorMessage(result);
                            // Matching is on the lowercased "Code: ..., Message: ..." string from
                            // getErrorMessage; for example a message of "Token invalid" contains
                            // "token" and causes a refresh when retryCount is 0, while the resend
                            // has retryCount 1 and fails with the same message instead of looping.
                            // Unlike the 401 path, this path does not check
                            // shouldAttemptTokenRefresh; refreshToken itself fails when no refresh
                            // token is stored.
                            if (retryCount < 1 && (errorMsg.toLowerCase().contains("token") || errorMsg.toLowerCase().contains("expired"))) {
                                refreshTokenAndRetry(originalRequest, callback, retryCount);
                                return;
                            }
                            callback.onFailure(new IOException(errorMsg));
                        } else {
                            callback.onSuccess(responseBody);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Parse error: " + e.getMessage());
                        callback.onFailure(e);
                    }
                } else {
                    // The 401 refresh needs both stored tokens and no pending re-login; the unread
                    // body is closed before the resend so the connection can be reused.
                    if (response.code() == 401 && retryCount < 1 && shouldAttemptTokenRefresh()) {
                        response.close();
                        refreshTokenAndRetry(originalRequest, callback, retryCount);
                    } else {
                        Log.e(TAG, "Request failed with code: " + response.code());
                        // The error body is read only for the log; the caller gets just the status
                        // code.
                        Log.e(TAG, "Error response: " + (response.body() != null ? response.body().string() : "no body"));
                        callback.onFailure(new IOException("Request failed with code: " + response.code()));
                    }
                }
            }
        });
    }

    /**
     * Guards only the HTTP 401 path.
     */
    private boolean shouldAttemptTokenRefresh() {
        return hasValidCredentials() && !User.needsReLogin();
    }

    /**
     * Joins or starts a shared refresh; on success the same request is rebuilt with the new token
     * and resent with retryCount raised by one.
     */
    private void refreshTokenAndRetry(Request originalRequest, CloudBaseCallback callback, int retryCount) {
        refreshToken(new CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken, int expiresIn, String sub) {
                // Hands the new pair to User before the resend, while executeAuthRequest has
                // already stored it in this client's fields.
                User.handleTokenRefreshed(accessToken, refreshToken, sub);
                Request.Builder builder = originalRequest.newBuilder();
                // header replaces any existing Authorization value instead of adding a second one;
                // token is the field that executeAuthRequest updated before this callback ran.
                builder.header("Authorization", "Bearer " + token);
                Request retryRequest = builder.build();
                executeRequestWithRetry(retryRequest, callback, retryCount + 1);
            }

            @Override
            public void onFailure(Exception e) {
                // Every waiting request reports separately: if three requests got 401 and shared
                // one failed refresh, the listener is called three times and each caller gets the
                // same exception.
                notifyTokenRefreshFailure(e);
                callback.onFailure(e);
            }
        });
    }
    
    /**
     * Same as post but without logging, and the reply is reduced to a single record.
     */
    private void postObject(String url, Map<String, Object> payload, CloudBaseObjectCallback callback) {
        String jsonBody = gson.toJson(payload);
        RequestBody body = RequestBody.create(jsonBody, JSON);
        
        Request.Builder builder = createRequestBuilder(url)
                .addHeader("Content-Type", "application/json")
                .post(body);
        
        Request request = builder.build();
        executeObjectRequest(request, callback);
    }
    
    private void executeObjectRequest(Request request, CloudBaseObjectCallback callback) {
        executeWhenAuthReady(() -> executeObjectRequestWithRetry(request, callback, 0));
    }

    /**
     * Single-record executor; unlike the raw-body variant, a body that fails to parse is reported
     * as a failure rather than passed through.
     */
    private void executeObjectRequestWithRetry(Request originalRequest, CloudBaseObjectCallback callback, int retryCount) {
        if (User.needsReLogin()) {
            callback.onFailure(new IOException("Session expired, re-login required"));
            return;
        }

        client.newCall(originalRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request failed: " + e.getMessage());
                callback.onFailure(e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d(TAG, "Response: " + responseBody);
                    try {
                        // An empty body makes parseResponse return null, which isErrorResponse and
                        // extractSingleRecord both treat as no error and no record, so the caller
                        // gets onSuccess(null).
                        Map<String, Object> result = parseResponse(responseBody);
                        if (isErrorResponse(result)) {
                            String errorMsg = getErrorMessage(result);
                            if (retryCount < 1 && (errorMsg.toLowerCase().contains("token") || errorMsg.toLowerCase().contains("expired"))) {
                                refreshTokenAndRetryForObject(originalRequest, callback, retryCount);
                                return;
                            }
                            callback.onFailure(new IOException(errorMsg));
                        } else {
                            // onSuccess(null) covers three cases: no record was found, the record
                            // is not a map, or the record map is empty.
                            Object recordObject = extractSingleRecord(result);
                            if (recordObject == null) {
                                callback.onSuccess(null);
                            } else if (recordObject instanceof Map) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> record = (Map<String, Object>) recordObject;
                                if (record.isEmpty()) {
                                    callback.onSuccess(null);
                                } else {
                                    callback.onSuccess(new CloudBaseObject(record));
                                }
                            } else {
                                callback.onSuccess(null);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Parse error: " + e.getMessage());
                        callback.onFailure(e);
                    }
                } else {
                    // The body is never read on this path, so it is closed first; the status code
                    // is still readable afterwards.
                    response.close();
                    if (response.code() == 401 && retryCount < 1 && shouldAttemptTokenRefresh()) {
                        refreshTokenAndRetryForObject(originalRequest, callback, retryCount);
                    } else {
                        Log.e(TAG, "Request failed with code: " + response.code());
                        callback.onFailure(new IOException("Request failed with code: " + response.code()));
                    }
                }
            }
        });
    }

    private void refreshTokenAndRetryForObject(Request originalRequest, CloudBaseObjectCallback callback, int retryCount) {
        refreshToken(new CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken, int expiresIn, String sub) {
                User.handleTokenRefreshed(accessToken, refreshToken, sub);
                Request.Builder builder = originalRequest.newBuilder();
                builder.header("Authorization", "Bearer " + token);
                Request retryRequest = builder.build();
                executeObjectRequestWithRetry(retryRequest, callback, retryCount + 1);
            }

            @Override
            public void onFailure(Exception e) {
                notifyTokenRefreshFailure(e);
                callback.onFailure(e);
            }
        });
    }
    
    /**
     * Same as postObject but the reply is turned into a list of records.
     */
    private void postObjectList(String url, Map<String, Object> payload, CloudBaseObjectListCallback callback) {
        String jsonBody = gson.toJson(payload);
        RequestBody body = RequestBody.create(jsonBody, JSON);
        
        Request.Builder builder = createRequestBuilder(url)
                .addHeader("Content-Type", "application/json")
                .post(body);
        
        Request request = builder.build();
        executeObjectListRequest(request, callback);
    }
    
    private void executeObjectListRequest(Request request, CloudBaseObjectListCallback callback) {
        executeWhenAuthReady(() -> executeObjectListRequestWithRetry(request, callback, 0));
    }

    /**
     * List executor; it follows the same error and refresh rules as the single-record executor.
     */
    private void executeObjectListRequestWithRetry(Request originalRequest, CloudBaseObjectListCallback callback, int retryCount) {
        if (User.needsReLogin()) {
            callback.onFailure(new IOException("Session expired, re-login required"));
            return;
        }

        client.newCall(originalRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request failed: " + e.getMessage());
                callback.onFailure(e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d(TAG, "Response: " + responseBody);
                    try {
                        Map<String, Object> result = parseResponse(responseBody);
                        if (isErrorResponse(result)) {
                            String errorMsg = getErrorMessage(result);
                            if (retryCount < 1 && (errorMsg.toLowerCase().contains("token") || errorMsg.toLowerCase().contains("expired"))) {
                                refreshTokenAndRetryForList(originalRequest, callback, retryCount);
                                return;
                            }
                            callback.onFailure(new IOException(errorMsg));
                        } else {
                            List<CloudBaseObject> objects = new ArrayList<>();
                            // Only data.records is consulted; for example
                            // {"code":0,"data":{"records":[{"id":"a"},5]}} yields one object,
                            // because the non-map entry 5 is skipped.
                            List<?> records = extractRecords(result);
                            if (records != null) {
                                for (Object record : records) {
                                    if (record instanceof Map) {
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> recordMap = (Map<String, Object>) record;
                                        objects.add(new CloudBaseObject(recordMap));
                                    }
                                }
                            }
                            callback.onSuccess(objects);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Parse error: " + e.getMessage());
                        callback.onFailure(e);
                    }
                } else {
                    response.close();
                    if (response.code() == 401 && retryCount < 1 && shouldAttemptTokenRefresh()) {
                        refreshTokenAndRetryForList(originalRequest, callback, retryCount);
                    } else {
                        Log.e(TAG, "Request failed with code: " + response.code());
                        callback.onFailure(new IOException("Request failed with code: " + response.code()));
                    }
                }
            }
        });
    }

    private void refreshTokenAndRetryForList(Request originalRequest, CloudBaseObjectListCallback callback, int retryCount) {
        refreshToken(new CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken, int expiresIn, String sub) {
                User.handleTokenRefreshed(accessToken, refreshToken, sub);
                Request.Builder builder = originalRequest.newBuilder();
                builder.header("Authorization", "Bearer " + token);
                Request retryRequest = builder.build();
                executeObjectListRequestWithRetry(retryRequest, callback, retryCount + 1);
            }

            @Override
            public void onFailure(Exception e) {
                notifyTokenRefreshFailure(e);
                callback.onFailure(e);
            }
        });
    }
    
    /**
     * Gson returns null for an empty body and throws on text that is not valid JSON or does not
     * fit a map; each caller handles both outcomes in its own way.
     */
    private Map<String, Object> parseResponse(String responseBody) {
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        return gson.fromJson(responseBody, type);
    }
    
    /**
     * A missing or null code means success; numeric codes are compared after intValue, so 0 and
     * 0.0 both pass, the string "0" passes but "00" fails, and any other type, such as a boolean,
     * counts as an error.
     */
    private boolean isErrorResponse(Map<String, Object> responseMap) {
        if (responseMap == null || !responseMap.containsKey("code")) {
            return false;
        }
        Object code = responseMap.get("code");
        if (code == null) {
            return false;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue() != 0;
        }
        if (code instanceof String) {
            return !"0".equals(code);
        }
        return true;
    }
    
    /**
     * Produces text like "Code: 401, Message: token expired", with "null" when the message is
     * absent; a non-string message throws ClassCastException, which every caller catches and
     * reports as a failure.
     */
    private String getErrorMessage(Map<String, Object> responseMap) {
        Object code = responseMap.get("code");
        String message = (String) responseMap.get("message");
        return "Code: " + (code != null ? code.toString() : "unknown") + ", Message: " + message;
    }
    
    /**
     * Looks in order at data.record, at data itself if it looks like a record, at a top-level
     * record, and at the whole response if it looks like one. For example
     * {"code":0,"data":{"record":{"id":"a"}}} yields {"id":"a"}, while {"code":0,"data":{}} yields
     * null.
     */
    private Object extractSingleRecord(Map<String, Object> responseMap) {
        if (responseMap == null) {
            return null;
        }
        Object data = responseMap.get("data");
        if (data instanceof Map) {
            Map<String, Object> dataMap = (Map<String, Object>) data;
            if (dataMap.containsKey("record")) {
                return dataMap.get("record");
            }
            if (looksLikeRecordMap(dataMap)) {
                return dataMap;
            }
        }
        if (responseMap.containsKey("record")) {
            return responseMap.get("record");
        }
        if (looksLikeRecordMap(responseMap)) {
            return responseMap;
        }
        return null;
    }

    // A map counts as a record if it has at least one key that is not a response envelope key.
    private boolean looksLikeRecordMap(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        // For example {"code":0,"message":"ok"} is not a record, but {"code":0,"nickname":"x"} is
        // one, because nickname is not an envelope key.
        for (String key : map.keySet()) {
            if ("code".equals(key)
                    || "message".equals(key)
                    || "requestId".equals(key)
                    || "data".equals(key)
                    || "record".equals(key)
                    || "records".equals(key)
                    || "error".equals(key)
                    || "error_code".equals(key)
                    || "error_description".equals(key)) {
                continue;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Only a list under data.records is accepted; a top-level records key or any other shape gives
     * null, which the list executor turns into an empty list.
     */
    private List<?> extractRecords(Map<String, Object> responseMap) {
        if (responseMap == null) {
            return null;
        }
        Object data = responseMap.get("data");
        if (data instanceof Map) {
            Object records = ((Map<String, Object>) data).get("records");
            if (records instanceof List) {
                return (List<?>) records;
            }
        }
        return null;
    }
    
    /**
     * Nests the conditions one level down: buildFilter({"id":"1"}) returns {"where":{"id":"1"}}.
     */
    public static Map<String, Object> buildFilter(Map<String, Object> where) {
        Map<String, Object> filter = new HashMap<>();
        filter.put("where", where);
        return filter;
    }

    public static void setTokenRefreshFailureListener(TokenRefreshFailureListener listener) {
        tokenRefreshFailureListener = listener;
    }

    /**
     * Public and static, so it can also be called from outside; it does nothing when no listener
     * is set.
     */
    public static void notifyTokenRefreshFailure(Exception e) {
        if (tokenRefreshFailureListener != null) {
            tokenRefreshFailureListener.onTokenRefreshFailure(e);
        }
    }

    /**
     * Shared by every sign-in, sign-up and refresh call; it bypasses the auth-ready queue, the
     * re-login check and the retry logic, so these calls are sent at once.
     */
    private void executeAuthRequest(Request request, CloudBaseAuthCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Auth request failed: " + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    try {
                        Map<String, Object> result = parseResponse(responseBody);
                        if (isErrorResponse(result)) {
                            callback.onFailure(new IOException(getErrorMessage(result)));
                        } else {
                            // Non-string token fields or a non-numeric expires_in throw inside the
                            // try and reach the caller as onFailure.
                            String accessToken = (String) result.get("access_token");
                            String refreshToken = (String) result.get("refresh_token");
                            String scope = result.get("scope") != null ? String.valueOf(result.get("scope")) : null;
                            int expiresIn = result.get("expires_in") != null ?
                                    ((Number) result.get("expires_in")).intValue() : 0;
                            String sub = (String) result.get("sub");

                            // Both tokens and the scope are stored, in memory and through
                            // StorageHelper, before the callback runs, so retry callbacks that
                            // read the token field already see the new value; null tokens are
                            // persisted as empty strings.
                            token = accessToken;
                            CloudBaseClient.this.refreshToken = refreshToken;
                            lastAuthScope = scope;
                            StorageHelper.saveStorageTrendsTypeString(KEY_CLOUDBASE_TOKEN, token != null ? token : "");
                            StorageHelper.saveStorageTrendsTypeString(
                                    KEY_CLOUDBASE_REFRESH_TOKEN,
                                    CloudBaseClient.this.refreshToken != null ? CloudBaseClient.this.refreshToken : ""
                            );

                            callback.onSuccess(accessToken, refreshToken, expiresIn, sub);
                        }
                    } catch (Exception e) {
                        callback.onFailure(e);
                    }
                } else {
                    // The response body is included in the exception message, so callers can show
                    // or log the reason the server gave.
                    String errorBody = response.body() != null ? response.body().string() : "";
                    Log.e(TAG, "Auth request failed with code: " + response.code() + ", body: " + errorBody);
                    callback.onFailure(new IOException("Auth request failed with code: " + response.code() + ", body: " + errorBody));
                }
            }
        });
    }

    /**
     * Sent at once without waiting for setAuthReady; on success the returned tokens replace the
     * stored ones.
     */
    public void signInWithUsername(String username, String password, CloudBaseAuthCallback callback) {
        String url = AUTH_URL + "/signin";
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        executeAuthRequest(request, callback);
    }

    /**
     * Posts an empty JSON object; the device id travels only in the x-device-id header.
     */
    public void signInAnonymously(String deviceId, CloudBaseAuthCallback callback) {
        String url = AUTH_URL + "/signin/anonymously";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("x-device-id", deviceId)
                .post(RequestBody.create("{}", JSON))
                .build();

        executeAuthRequest(request, callback);
    }

    /**
     * The params map is sent as-is; the new account's tokens are stored like those of any sign-in.
     */
    public void signUp(Map<String, Object> params, CloudBaseAuthCallback callback) {
        String url = AUTH_URL + "/signup";
        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        executeAuthRequest(request, callback);
    }

    /**
     * Goes through executeRequest, so it waits for setAuthReady and may refresh once on 401; it
     * does not clear the stored tokens itself.
     */
    public void signOut(CloudBaseCallback callback) {
        String url = AUTH_URL + "/user/signout";
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + token)
                .post(RequestBody.create("{}", JSON))
                .build();

        executeRequest(request, callback);
    }

    /**
     * The device id header is added only when it is non-empty; the user fields come back through
     * extractSingleRecord, usually as the whole top-level map.
     */
    public void getUserMe(final CloudBaseObjectCallback callback) {
        String url = AUTH_URL + "/user/me";
        String deviceId = DeviceUtil.INSTANCE.getDeviceId();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + token);
        if (deviceId != null && !deviceId.isEmpty()) {
            builder.addHeader("x-device-id", deviceId);
        }
        Request request = builder.get().build();
        executeObjectRequest(request, callback);
    }

    /**
     * Public entry point that the retry paths also use; concurrent callers share one network call.
     */
    public void refreshToken(final CloudBaseAuthCallback callback) {
        // This fails fast before any locking, so a missing refresh token never marks a refresh as
        // running.
        if (refreshToken == null || refreshToken.isEmpty()) {
            if (callback != null) {
                callback.onFailure(new IOException("No refresh token available"));
            }
            return;
        }

        // Only one refresh runs at a time; later callers wait for its result.
        synchronized (refreshWaiters) {
            if (refreshInProgress) {
                if (callback != null) {
                    refreshWaiters.add(callback);
                }
                return;
            }
            // A null callback still starts a refresh, which then simply has one fewer waiter to
            // notify.
            refreshInProgress = true;
            if (callback != null) {
                refreshWaiters.add(callback);
            }
        }

        String url = AUTH_URL + "/token";
        Map<String, Object> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        // The refresh token is read from the field when the request is sent; executeAuthRequest
        // replaces it when the reply arrives.
        params.put("refresh_token", refreshToken);

        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        // Both outcomes go through dispatchRefreshResult so every waiter gets the same result; on
        // success executeAuthRequest has already stored the new pair.
        executeAuthRequest(request, new CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String accessToken, String newRefreshToken, int expiresIn, String sub) {
                dispatchRefreshResult(true, accessToken, newRefreshToken, expiresIn, sub, null);
            }

            @Override
            public void onFailure(Exception e) {
                dispatchRefreshResult(false, null, null, 0, null, e);
            }
        });
    }

    /**
     * The waiters are copied and the flag cleared under the lock, then called outside it, so a
     * waiter that calls refreshToken again starts a new refresh instead of joining the finished
     * one, and no lock is held while callers run.
     */
    private void dispatchRefreshResult(boolean success, String accessToken, String refreshToken, int expiresIn, String sub, Exception e) {
        List<CloudBaseAuthCallback> callbacks;
        synchronized (refreshWaiters) {
            callbacks = new ArrayList<>(refreshWaiters);
            refreshWaiters.clear();
            refreshInProgress = false;
        }
        for (CloudBaseAuthCallback item : callbacks) {
            if (success) {
                item.onSuccess(accessToken, refreshToken, expiresIn, sub);
            } else {
                item.onFailure(e);
            }
        }
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to the main looper; only the
     * verification callbacks use it.
     */
    private void dispatchToMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * A null callback is ignored so callers may pass none.
     */
    private void notifyVerificationSuccess(VerificationCallback callback, String verificationId, String verificationToken, Boolean isUser) {
        if (callback == null) {
            return;
        }
        dispatchToMain(() -> callback.onSuccess(verificationId, verificationToken, isUser));
    }

    private void notifyVerificationFailure(VerificationCallback callback, Exception e) {
        if (callback == null) {
            return;
        }
        dispatchToMain(() -> callback.onFailure(e));
    }

    /**
     * Asks the server to send an SMS code; sent at once, with no bearer header and no retry.
     * Success yields the verification_id, a null token, and isUser, which is null when is_user is
     * absent.
     */
    public void sendSmsVerification(String phoneNumber, String target, final VerificationCallback callback) {
        String url = AUTH_URL + "/verification";
        Map<String, Object> params = new HashMap<>();
        params.put("phone_number", phoneNumber);
        params.put("target", target);

        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Send SMS verification failed: " + e.getMessage());
                notifyVerificationFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    try {
                        Map<String, Object> result = parseResponse(responseBody);
                        if (isErrorResponse(result)) {
                            notifyVerificationFailure(callback, new IOException(getErrorMessage(result)));
                        } else {
                            String verificationId = (String) result.get("verification_id");
                            // A non-boolean is_user throws ClassCastException, which the catch
                            // below reports as a failure on the main thread.
                            Boolean isUser = result.containsKey("is_user") ? (Boolean) result.get("is_user") : null;
                            notifyVerificationSuccess(callback, verificationId, null, isUser);
                        }
                    } catch (Exception e) {
                        notifyVerificationFailure(callback, e);
                    }
                } else {
                    notifyVerificationFailure(callback, new IOException("Request failed with code: " + response.code()));
                }
            }
        });
    }

    /**
     * Exchanges the SMS code for a verification_token, which signInWithVerificationToken and
     * signUpWithPhone then accept; the other two callback values are null.
     */
    public void verifySmsCode(String verificationId, String verificationCode, final VerificationCallback callback) {
        String url = AUTH_URL + "/verification/verify";
        Map<String, Object> params = new HashMap<>();
        params.put("verification_id", verificationId);
        params.put("verification_code", verificationCode);

        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Verify SMS code failed: " + e.getMessage());
                notifyVerificationFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    try {
                        Map<String, Object> result = parseResponse(responseBody);
                        if (isErrorResponse(result)) {
                            notifyVerificationFailure(callback, new IOException(getErrorMessage(result)));
                        } else {
                            String verificationToken = (String) result.get("verification_token");
                            notifyVerificationSuccess(callback, null, verificationToken, null);
                        }
                    } catch (Exception e) {
                        notifyVerificationFailure(callback, e);
                    }
                } else {
                    notifyVerificationFailure(callback, new IOException("Request failed with code: " + response.code()));
                }
            }
        });
    }

    /**
     * Same sign-in endpoint as signInWithUsername, but the body carries only the verification
     * token.
     */
    public void signInWithVerificationToken(String verificationToken, final CloudBaseAuthCallback callback) {
        String url = AUTH_URL + "/signin";
        Map<String, Object> params = new HashMap<>();
        params.put("verification_token", verificationToken);

        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        executeAuthRequest(request, callback);
    }

    /**
     * username and password are sent only when non-empty, so a phone-only sign-up carries just the
     * number and the verification token.
     */
    public void signUpWithPhone(String phoneNumber, String verificationToken, String username, String password, CloudBaseAuthCallback callback) {
        String url = AUTH_URL + "/signup";
        Map<String, Object> params = new HashMap<>();
        params.put("phone_number", phoneNumber);
        params.put("verification_token", verificationToken);
        if (username != null && !username.isEmpty()) {
            params.put("username", username);
        }
        if (password != null && !password.isEmpty()) {
            params.put("password", password);
        }

        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();

        executeAuthRequest(request, callback);
    }

    /**
     * Two steps: the createTicket cloud function turns the openid and platform into a ticket, and
     * signInWithCustomTicket exchanges that ticket for tokens. Any failure in either step reaches
     * the same callback.
     */
    public void signInWithThirdParty(Map<String,Object> data, String platform, CloudBaseAuthCallback callback) {
        String openid = (String) data.get("openid");
        if (openid == null || openid.isEmpty()) {
            if (callback != null) {
                callback.onFailure(new Exception("openid is empty"));
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("platform", platform);

        // The cloud function issues a custom sign-in ticket for the third-party identity.
        callFunctionObject("createTicket", params, new CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject object) {
                try {
                    // When the function answers with a top-level map such as code 0 and a ticket,
                    // extractSingleRecord returns the whole map, so code and ticket are read from
                    // the same object; a missing code becomes -1 and is reported as a failure, and
                    // a non-Double code throws and is caught below.
                    Double codeVal = (Double) object.get("code");
                    int code = codeVal != null ? codeVal.intValue() : -1;
                    if (code != 0) {
                        String msg = object.getString("message");
                        if (callback != null) {
                            callback.onFailure(new Exception(msg != null ? msg : "获取 ticket 失败"));
                        }
                        return;
                    }
                    String ticket = object.getString("ticket");
                    if (ticket == null || ticket.isEmpty()) {
                        if (callback != null) {
                            callback.onFailure(new Exception("ticket is empty"));
                        }
                        return;
                    }
                    signInWithCustomTicket(ticket, callback);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * provider_id is fixed to "custom"; the device header is sent as an empty string when no
     * device id is known.
     */
    private void signInWithCustomTicket(String ticket, final CloudBaseAuthCallback callback) {
        String url = AUTH_URL + "/signin/custom";
        Map<String, Object> params = new HashMap<>();
        params.put("provider_id", "custom");
        params.put("ticket", ticket);

        String deviceId = DeviceUtil.INSTANCE.getDeviceId();
        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("x-device-id", deviceId != null ? deviceId : "")
                .post(body)
                .build();

        executeAuthRequest(request, callback);
    }

    /**
     * Only non-empty fields are sent; when both are empty, onSuccess("") is called without any
     * request.
     */
    public void updateUserInfo(String nickname, String avatarUrl, CloudBaseCallback callback) {
        String url = AUTH_URL + "/user/basic/edit";
        Map<String, Object> params = new HashMap<>();
        if (nickname != null && !nickname.isEmpty()) {
            params.put("nickname", nickname);
        }
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            params.put("avatar_url", avatarUrl);
        }
        if (params.isEmpty()) {
            if (callback != null) {
                callback.onSuccess("");
            }
            return;
        }

        String deviceId = DeviceUtil.INSTANCE.getDeviceId();
        String jsonBody = gson.toJson(params);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("x-device-id", deviceId != null ? deviceId : "")
                .post(body);

        // The bearer header is added only when a token exists; the request then waits in the
        // auth-ready queue like other data calls.
        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", "Bearer " + token);
        }

        executeRequest(builder.build(), callback);
    }

    public interface VerificationCallback {
        void onSuccess(String verificationId, String verificationToken, Boolean isUser);
        void onFailure(Exception e);
    }

    public interface StorageUploadCallback {
        void onSuccess(String downloadUrl);
        void onFailure(Exception e);
    }

    /**
     * Built on first use and cached in STORAGE_URL.
     */
    private String getStorageUrl() {
        if (STORAGE_URL == null) {
            STORAGE_URL = "https://your-env-id.api.tcloudbasegateway.com/v1/storages";
        }
        return STORAGE_URL;
    }

    /**
     * Two steps: fetch upload info for the file id, then PUT the bytes to the returned upload URL
     * with the returned credentials. On success the caller gets the downloadUrl from the first
     * step.
     */
    public void uploadFileToStorage(String fileId, byte[] fileBytes, String mimeType, StorageUploadCallback callback) {
        getUploadInfo(fileId, new CloudBaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // executeRequestWithRetry hands successful bodies over unchanged, whether or
                    // not they parse as a map, so the upload-info list is parsed here.
                    Type listType = new TypeToken<List<Map<String, Object>>>() {}.getType();
                    List<Map<String, Object>> infos = gson.fromJson(responseBody, listType);
                    if (infos == null || infos.isEmpty()) {
                        if (callback != null) callback.onFailure(new Exception("Invalid upload info"));
                        return;
                    }
                    // Only the first entry is used, matching the single object id sent by
                    // getUploadInfo.
                    Map<String, Object> info = infos.get(0);
                    String uploadUrl = (String) info.get("uploadUrl");
                    String downloadUrl = (String) info.get("downloadUrl");
                    String authorization = (String) info.get("authorization");
                    String xCosToken = (String) info.get("token");
                    String fileIdHeader = (String) info.get("cloudObjectMeta");

                    // All four upload fields must be non-empty; downloadUrl is not checked and may
                    // reach the caller as null.
                    if (uploadUrl == null || uploadUrl.isEmpty()
                            || authorization == null || authorization.isEmpty()
                            || xCosToken == null || xCosToken.isEmpty()
                            || fileIdHeader == null || fileIdHeader.isEmpty()) {
                        if (callback != null) callback.onFailure(new Exception("Invalid upload info"));
                        return;
                    }

                    uploadFileToUrl(uploadUrl, fileBytes, mimeType, authorization, xCosToken, fileIdHeader, new CloudBaseCallback() {
                        @Override
                        public void onSuccess(String resp) {
                            if (callback != null) callback.onSuccess(downloadUrl);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (callback != null) callback.onFailure(e);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Parse upload info error: " + e.getMessage());
                    // Any error here, including a cast failure on a non-string field, reaches the
                    // caller as "Invalid upload info"; the original message appears only in the
                    // log.
                    if (callback != null) callback.onFailure(new Exception("Invalid upload info"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * The body is a JSON array holding one {"objectId": fileId} entry; it goes through
     * executeRequest, so it carries the bearer token, waits for setAuthReady and may refresh once.
     */
    private void getUploadInfo(String fileId, CloudBaseCallback callback) {
        String url = getStorageUrl() + "/get-objects-upload-info";
        List<Map<String, Object>> payload = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("objectId", fileId);
        payload.add(item);

        String jsonBody = gson.toJson(payload);
        RequestBody body = RequestBody.create(jsonBody, JSON);

        Request request = createRequestBuilder(url)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();

        executeRequest(request, callback);
    }

    /**
     * Direct PUT of the raw bytes to the upload URL, signed only by the headers from the upload
     * info; it does not use the bearer token, the queue or the retry logic. The media type falls
     * back to image/jpeg when mimeType is null.
     */
    private void uploadFileToUrl(String uploadUrl, byte[] fileBytes, String mimeType, String authorization, String xCosToken, String fileIdHeader, CloudBaseCallback callback) {
        RequestBody body = RequestBody.create(fileBytes, MediaType.parse(mimeType != null ? mimeType : "image/jpeg"));
        Request request = new Request.Builder()
                .url(uploadUrl)
                .addHeader("Authorization", authorization)
                .addHeader("X-Cos-Security-Token", xCosToken)
                .addHeader("X-Cos-Meta-Fileid", fileIdHeader)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Upload file failed: " + e.getMessage());
                if (callback != null) callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The success body is never read, so it is closed here to release the
                    // connection.
                    response.close();
                    Log.d(TAG, "Upload file success");
                    if (callback != null) callback.onSuccess("OK");
                } else {
                    String errorBody = response.body() != null ? response.body().string() : "no body";
                    Log.e(TAG, "Upload file failed with code: " + response.code());
                    Log.e(TAG, "Error response: " + errorBody);
                    if (callback != null) callback.onFailure(new IOException("Upload failed with code: " + response.code() + ", body: " + errorBody));
                }
            }
        });
    }
}

/*
 * Simulates an app start on a device that already holds a session: RestartedApp signs in
 * anonymously over HTTP and stores the device id, user id, tokens and anonymous flag in the app's
 * preferences, plus a 30-second UserExtraInfo record on the server, before the app's own onCreate
 * runs. The test then checks the app picks up that session and record instead of signing in again
 * or creating a new record.
 */
package com.example.lingo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.ServerTest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NextStartTest.RestartedApp.class)
public class NextStartTest extends ServerTest {
    /** The app, started on a device where an earlier start left its session in the preferences. */
    public static class RestartedApp extends GettingStartedApp {
        @Override
        @SuppressWarnings("unchecked")
        public void onCreate() {
            // All of this runs before super.onCreate, so the session and record exist when the app
            // starts.
            try (Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url(server.origin() + "/auth/v1/signin/anonymously").header("x-device-id", "device-1")
                    .post(RequestBody.create(new byte[0])).build()).execute()) {
                Map<String, Object> session = new Gson().fromJson(response.body().string(), Map.class);
                // The user id is taken from the session's sub field and used for both the
                // preferences and the server record.
                String uid = (String) session.get("sub");
                // commit writes synchronously, so the preferences are on disk before
                // super.onCreate reads them.
                getSharedPreferences("lingo_storage", Context.MODE_PRIVATE).edit()
                        .putString("lingo_device_id", "device-1")
                        .putString("lingo_user_id", uid)
                        .putString("cloudbase_token", (String) session.get("access_token"))
                        .putString("cloudbase_refresh_token", (String) session.get("refresh_token"))
                        .putBoolean("lingo_is_anonymous", true)
                        .commit();
                Map<String, Object> extra = new HashMap<>();
                extra.put("userId", uid);
                extra.put("freeTime", 30.0);
                extra.put("_openid", uid);
                server.records("UserExtraInfo").add(extra);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void storedSessionIsRestoredWithoutANewSignIn() {
        User user = User.getInstance();
        await("UserExtraInfo", () -> user.userExtraInfo != null);
        assertTrue(user.getLogin());
        assertTrue(user.isAnonymous());
        assertEquals(30, (int) user.freeTime);
        assertFalse(User.needsReLogin());
        assertEquals(1, logCount("POST /auth/v1/signin/anonymously")); // the earlier start's only
        // Still one record: the app reused the stored user's record instead of creating one.
        assertEquals(1, server.records("UserExtraInfo").size());
    }
}

/*
 * Starts the app's shared services and keeps a process-wide retry loop for failed token refreshes.
 * onCreate stores the application context, registers this object as CloudBaseClient's
 * refresh-failure listener, creates the User instance and starts AdSdk. Each reported failure
 * schedules one delayed retryTokenRefresh on ThreadManager, and a failed retry reports back into
 * onTokenRefreshFailure. The count therefore climbs until it reaches MAX_TOKEN_REFRESH_RETRIES,
 * and then the stored refresh token is cleared and the session ends. The count and the pending
 * future are static and guarded by the class lock, which the static cancel and reset methods also
 * take.
 */
package com.example.lingo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.example.lingo.adpop.AdSdk;
import com.example.lingo.user.User;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.NetworkModule;
import com.example.lingo.utils.ThreadManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The application: brings up the account at start, and retries a failed token refresh a few
 * times with a delay before the session counts as expired.
 */
public class GettingStartedApp extends Application implements CloudBaseClient.TokenRefreshFailureListener {
    private static final String TAG = "GettingStartedApp";
    /**
     * Each failure that finds no retry pending spends one of these, about
     * TOKEN_REFRESH_RETRY_DELAY_SECONDS apart; the next failure after the last one ends the
     * session.
     */
    static final int MAX_TOKEN_REFRESH_RETRIES = 3;
    static final long TOKEN_REFRESH_RETRY_DELAY_SECONDS = 2;
    /** The app's own ad module's config (its events go to the same host). */
    static final String AD_CONFIG_URL = "https://adpop.example/api/app-ads/public/android";

    private static Context appContext;
    private static int tokenRefreshRetryCount;
    /**
     * The scheduled retry, or null; while it is not done, further failures are ignored, so at most
     * one retry waits at a time.
     */
    private static ScheduledFuture<?> pendingTokenRefreshRetry;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        CloudBaseClient.setTokenRefreshFailureListener(this);
        User.getInstance();
        AdSdk.get().init(this, NetworkModule.serverUrl(AD_CONFIG_URL), getPackageName());
    }

    @Override
    public void onTokenRefreshFailure(Exception e) {
        synchronized (GettingStartedApp.class) {
            // A failure reported while a retry is still waiting or running is dropped, so several
            // parallel failures cannot stack up retries or spend the count twice.
            if (pendingTokenRefreshRetry != null && !pendingTokenRefreshRetry.isDone()) {
                return;
            }
            if (tokenRefreshRetryCount >= MAX_TOKEN_REFRESH_RETRIES) {
                Log.w(TAG, "token refresh retries spent", e);
                // The refresh token was refused every time: it is dead, so the session is too.
                CloudBaseClient.getInstance().setRefreshToken("");
                User.onSessionExpired();
                return;
            }
            tokenRefreshRetryCount++;
            pendingTokenRefreshRetry = ThreadManager.getInstance().schedule(this::retryTokenRefresh,
                    TOKEN_REFRESH_RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void retryTokenRefresh() {
        CloudBaseClient.getInstance().refreshToken(new CloudBaseClient.CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken, int expiresIn, String sub) {
                User.handleTokenRefreshed(accessToken, refreshToken, sub);
            }

            @Override
            public void onFailure(Exception e) {
                onTokenRefreshFailure(e);
            }
        });
    }

    /**
     * cancel(false) leaves a retry that is already running alone; clearing the field lets the next
     * failure schedule a new one at once.
     */
    public static void cancelPendingTokenRefreshRetries() {
        synchronized (GettingStartedApp.class) {
            if (pendingTokenRefreshRetry != null) {
                pendingTokenRefreshRetry.cancel(false);
                pendingTokenRefreshRetry = null;
            }
        }
    }

    /**
     * Only this lowers the count; onTokenRefreshFailure only ever raises it.
     */
    public static void resetTokenRefreshRetryCount() {
        synchronized (GettingStartedApp.class) {
            tokenRefreshRetryCount = 0;
        }
    }
}

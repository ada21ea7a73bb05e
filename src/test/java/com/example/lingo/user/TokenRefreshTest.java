/*
 * Checks token handling on the server: an expired access token costs one refresh and the read is
 * retried, giving the new free time. When the refresh token is also revoked, refreshing fails, the
 * app retries, and both LoginRefreshEvent and SessionExpiredEvent are posted, leaving needsReLogin
 * true. The event subscribers only listen after registration in the second phase.
 */
package com.example.lingo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.lingo.ServerTest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest extends ServerTest {
    /**
     * Copy-on-write, so events added on the posting thread can be streamed by the test thread.
     */
    private final List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Subscribe
    public void on(SessionExpiredEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(LoginRefreshEvent event) {
        events.add(event);
    }

    @Test
    public void expiredTokenIsRefreshedOnceThenADeadSessionExpires() {
        User user = User.getInstance();
        await("sign-in", () -> user.userExtraInfo != null);

        // an expired access token: one refresh, and the request is retried
        server.records("UserExtraInfo").get(0).put("freeTime", 77.0);
        server.expireAccessTokens();
        user.fetchUserInfo();
        await("refreshed read", () -> user.freeTime == 77);
        // Exactly one refresh call so far, for the first expiry.
        assertEquals(1, logCount("POST /auth/v1/token"));
        assertFalse(User.needsReLogin());

        // a refresh that fails: retried by the app, then the session expires
        EventBus.getDefault().register(this);
        server.expireAccessTokens();
        // With both tokens dead, every refresh attempt fails.
        server.revokeRefreshTokens();
        user.fetchUserInfo();
        await("session expiry", () -> events.stream().anyMatch(e -> e instanceof LoginRefreshEvent)
                && events.stream().anyMatch(e -> e instanceof SessionExpiredEvent));
        assertTrue(User.needsReLogin());
        // At least 5 token calls: the 1 from the first phase plus at least 4 failed attempts in
        // this one.
        assertTrue(logCount("POST /auth/v1/token") >= 5);
        EventBus.getDefault().unregister(this);
    }
}

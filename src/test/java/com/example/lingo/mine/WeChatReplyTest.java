/*
 * Simulates WeChat's sign-in reply arriving through the app's entry activity while the login
 * dialog is open, and checks the user ends up signed in as a WeChat user. The server log shows one
 * ticket created and one custom sign-in, the login dialog closes, and no re-login is needed.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.lingo.ServerTest;
import com.example.lingo.user.User;
import com.example.lingo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatReplyTest extends ServerTest {
    @Test
    public void weChatsSignInReplyLogsTheUserInThroughTheLoginScreen() {
        User user = User.getInstance();
        await("sign-in", () -> user.userExtraInfo != null);
        MineActivity panel = MinePanelTest.open();
        // The login dialog is opened first so the reply has a dialog to close, checked below.
        panel.findViewById(com.example.lingo.R.id.mine_usr_login).performClick();

        // WeChat answers the app through its entry activity, with a sign-in code
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TYPE, 1).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "code-1");
        // Building the entry activity with the type and auth code extras delivers the reply the
        // same way the WeChat SDK would.
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();

        await("logged in with WeChat", () -> !user.isAnonymous() && user.nickname.startsWith("微信用户"));
        assertTrue(user.getLogin());
        // One ticket from the server function, then one custom sign-in with it.
        assertEquals(1, logCount("POST /v1/functions/createTicket"));
        assertEquals(1, logCount("POST /auth/v1/signin/custom"));
        await("login closed", () -> panel.getSupportFragmentManager().findFragmentByTag("LoginFragment") == null);
        assertFalse(User.needsReLogin());
    }
}

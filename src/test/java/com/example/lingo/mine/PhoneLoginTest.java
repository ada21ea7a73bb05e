/*
 * Tests the login dialog on the account panel: the checks on terms, phone and code, registration
 * of a new phone number, logout back to a new anonymous session, and logging in again with the
 * same phone. The anonymous user's free time is set on the server first, to show it moves to the
 * registered account. tap clears toasts, taps and returns the resulting toast, so each step's
 * message is checked in order; signInByPhone requests a code and types the one the server sent.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.user.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends ServerTest {
    /**
     * A mainland number; the server records its code under "+86 " plus this number.
     */
    private static final String PHONE = "13800000001";

    private static View openLogin(MineActivity panel) {
        panel.findViewById(R.id.mine_usr_login).performClick();
        DialogFragment login = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        return login.getView();
    }

    private static String tap(View view, int id) {
        // Resetting first makes the await below see a toast from this tap, not one left over.
        ShadowToast.reset();
        view.findViewById(id).performClick();
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void signInByPhone(View login) {
        ((CheckBox) login.findViewById(R.id.login_agree_terms)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(PHONE);
        // The code typed next is read from the server's last SMS for this number; the login tap
        // itself is not awaited here, so callers wait for its outcome.
        assertEquals("验证码已发送", tap(login, R.id.login_send_code_btn));
        ((EditText) login.findViewById(R.id.login_code_et)).setText(server.lastSmsCode("+86 " + PHONE));
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Looks up the server's record for this user id and fails the test if there is none.
     */
    private static double freeTimeOnServer(String userId) {
        for (Map<String, Object> r : server.records("UserExtraInfo")) {
            if (userId.equals(r.get("userId"))) return ((Number) r.get("freeTime")).doubleValue();
        }
        throw new AssertionError("no UserExtraInfo for " + userId);
    }

    @Test
    public void phoneLoginRegistersThenLogsOutThenLogsInTheSameAccount() {
        User user = User.getInstance();
        await("sign-in", () -> user.userExtraInfo != null);
        // 45 seconds is set on the server and fetched, so the later check can show the account
        // took over the anonymous free time.
        server.records("UserExtraInfo").get(0).put("freeTime", 45.0);
        user.fetchUserInfo();
        await("free time", () -> user.freeTime == 45);
        String anonymousId = user.userId;

        MineActivity panel = MinePanelTest.open();
        View login = openLogin(panel);
        // The checks run in this order: terms, then phone on send-code, then an empty code, then a
        // code with no phone, which asks to send a code first.
        assertEquals("请先阅读并同意用户协议和隐私政策", tap(login, R.id.login_send_code_btn));
        ((CheckBox) login.findViewById(R.id.login_agree_terms)).setChecked(true);
        assertEquals("手机号无效", tap(login, R.id.login_send_code_btn));
        assertEquals("验证码错误", tap(login, R.id.login_btn));
        ((EditText) login.findViewById(R.id.login_code_et)).setText("123456");
        assertEquals("发送验证码", tap(login, R.id.login_btn));
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(PHONE);
        assertEquals("验证码已发送", tap(login, R.id.login_send_code_btn));
        // With a code sent, a wrong code reaches the server and its 400 status appears in the
        // toast.
        assertTrue(tap(login, R.id.login_btn).contains("400")); // a wrong code is refused

        // a new phone registers; the anonymous free time moves with it
        signInByPhone(openLogin(MinePanelTest.open()));
        // All four are awaited together because sign-in, the new user id, the info load and the
        // toast arrive asynchronously.
        await("registered", () -> !user.isAnonymous() && user.userExtraInfo != null
                && !anonymousId.equals(user.userId) && "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        String accountId = user.userId;
        // The account's own record now holds the anonymous user's 45 seconds.
        assertEquals(45.0, freeTimeOnServer(accountId), 0);
        MineActivity after = MinePanelTest.open();
        assertEquals("切换账号", MinePanelTest.text(after, R.id.mine_usr_login));
        assertEquals(45, (int) user.freeTime);

        // log out: a new anonymous sign-in
        long anonymousSignIns = logCount("POST /auth/v1/signin/anonymously");
        openLogin(after).findViewById(R.id.login_logout).performClick();
        await("anonymous again", () -> user.isAnonymous() && user.userExtraInfo != null);
        assertEquals(anonymousSignIns + 1, logCount("POST /auth/v1/signin/anonymously"));
        await("panel", () -> "匿名用户".equals(MinePanelTest.text(after, R.id.mine_usr_name)));

        // the same phone now logs in to its account
        signInByPhone(openLogin(MinePanelTest.open()));
        // Getting the registration's account id back shows the second sign-in logged into that
        // account instead of registering again.
        await("logged in", () -> accountId.equals(user.userId) && user.userExtraInfo != null);
        assertFalse(user.isAnonymous());
        assertNotEquals(anonymousId, user.userId);
    }

    @Test
    public void wechatLoginSaysWechatIsNotInstalled() {
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        View login = openLogin(MinePanelTest.open());
        ((CheckBox) login.findViewById(R.id.login_agree_terms)).setChecked(true);
        // With terms accepted, the WeChat button only toasts that WeChat must be installed.
        assertEquals("请先安装微信", tap(login, R.id.login_wx));
    }
}

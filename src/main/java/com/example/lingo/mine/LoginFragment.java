/*
 * A login dialog offering two routes, an SMS code or WeChat authorization, each ending in a `User`
 * sign-in call that closes the dialog on success. The SMS route runs in order: send a code, which
 * stores a verification id, the number and whether the number already has an account; enter the
 * code and verify it; then log in or register with the returned token. The WeChat route sends an
 * auth request and resumes when a `WXLoginResponseEvent` arrives on the `EventBus`. Flags shared
 * by all click handlers and callbacks stop duplicate requests. Each async result is posted to the
 * UI thread and dropped once the fragment is detached.
 */
package com.example.lingo.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.lingo.R;
import com.example.lingo.user.Callback;
import com.example.lingo.user.User;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.LGEvent;
import com.example.lingo.wxapi.WXLoginResponseEvent;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shown through the static `show` method so that at most one instance is attached under
 * `TAG_FRAGMENT`.
 */
public class LoginFragment extends DialogFragment {
    private static final String TAG_FRAGMENT = "LoginFragment";
    
    private EditText phoneET;
    private EditText codeET;
    private Button sendCodeBtn;
    private Button loginBtn;
    private ImageButton wxLoginBtn;
    private CheckBox checkBox;
    
    /**
     * Set only by a successful code send and cleared when a send fails; `verifyCodeAndLogin`
     * refuses to run while it is null or empty.
     */
    private String verificationId = null;
    /**
     * Taken from the send step, not the verify step, and later decides between login and
     * registration; null counts as a new user.
     */
    private Boolean isUser = null;
    /** The number that the last code was sent to; registration pairs it with the code's token. */
    private String codePhoneNumber = null;
    /**
     * Kept so `onDestroy` can cancel the running countdown.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * True from the moment a send request starts until either of its callbacks runs, so a second
     * tap cannot fire a parallel request.
     */
    private boolean isRequestingCode = false;
    /**
     * Shared by the SMS and WeChat routes, so only one login runs at a time; success paths leave
     * it set because the dialog is dismissed.
     */
    private boolean isLoggingIn = false;
    /**
     * True during the 60 second resend cooldown; while it runs, the send button stays disabled and
     * a failed send does not restore the button.
     */
    private boolean isCodeCountDownRunning = false;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信开放平台应用ID
    private IWXAPI wxApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        LGEvent.addAction("login_show", null);

        // 返回按钮
        ImageButton backButton = view.findViewById(R.id.toolbar_login_back);
        // Back button and logout link both close the dialog; logout also clears the session first.
        backButton.setOnClickListener(v -> dismiss());

        // 退出登录按钮
        TextView logoutTextView = view.findViewById(R.id.login_logout);
        String logoutText = getString(R.string.usr_logout);
        SpannableString logoutSpannableString = new SpannableString(logoutText);
        logoutSpannableString.setSpan(new UnderlineSpan(), 0, logoutText.length(), 0);
        logoutTextView.setText(logoutSpannableString);
        // Shown only for a real logged-in user, not an anonymous one; INVISIBLE keeps the link's
        // layout space.
        logoutTextView.setVisibility(User.getInstance().getLogin() && !User.getInstance().isAnonymous() ? View.VISIBLE : View.INVISIBLE);
        logoutTextView.setOnClickListener(v -> {
            User.logout();
            dismiss();
        });

        // 初始化视图
        phoneET = view.findViewById(R.id.login_phone_et);
        codeET = view.findViewById(R.id.login_code_et);
        sendCodeBtn = view.findViewById(R.id.login_send_code_btn);
        loginBtn = view.findViewById(R.id.login_btn);
        checkBox = view.findViewById(R.id.login_agree_terms);
        
        // 服务条款链接
        TextView termsTv = view.findViewById(R.id.login_agree_terms_text);
        String termsText = getString(R.string.i_agree_to_the_terms_and_conditions);
        // Each link covers the span where its label string occurs inside the terms sentence, so
        // the two labels must appear verbatim in it, because a missing label makes `indexOf`
        // return -1 for the span start.
        SpannableString spannableString = new SpannableString(termsText);
        // 设置URL跳转
        spannableString.setSpan(new URLSpan("https://www.docs-host.example/lingo/index_private.html"),
                termsText.indexOf(getString(R.string.privacy_policy)),
                termsText.indexOf(getString(R.string.privacy_policy)) +
                        getString(R.string.privacy_policy).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new URLSpan("https://www.docs-host.example/lingo/index_agreement.html"),
                termsText.indexOf(getString(R.string.user_agreement)),
                termsText.indexOf(getString(R.string.user_agreement)) +
                        getString(R.string.user_agreement).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTv.setText(spannableString);
        termsTv.setMovementMethod(LinkMovementMethod.getInstance());

        // 初始状态
        loginBtn.setEnabled(false);

        // 手机号输入监听
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Phone edits do not change the result, because only the code field counts, but
                // they still trigger a re-check.
                updateLoginButtonState();
            }
        });

        // 验证码输入监听
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // 发送验证码
        sendCodeBtn.setOnClickListener(v -> {
            // Ignores taps while a send is in flight or the cooldown runs, even if the button were
            // re-enabled.
            if (isRequestingCode || isCodeCountDownRunning) {
                return;
            }
            // Terms consent is checked before the phone field, and the same check guards login and
            // WeChat.
            if (!checkBox.isChecked()) {
                Toast.makeText(getActivity(), getString(R.string.read_term_first), Toast.LENGTH_LONG).show();
                return;
            }
            
            String phoneNumber = phoneET.getText().toString().trim();
            if (phoneNumber.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.invalid_phone_number), Toast.LENGTH_LONG).show();
                return;
            }
            
            // 添加国家代码前缀
            if (!phoneNumber.startsWith("+")) {
                // A number without a leading "+" gets the mainland prefix; for example
                // "12345678901" becomes "+86 12345678901", the form stored later in
                // `codePhoneNumber`.
                phoneNumber = "+86 " + phoneNumber;
            }
            
            sendVerificationCode(phoneNumber);
        });

        // 登录按钮
        loginBtn.setOnClickListener(v -> {
            // Only the code is read here; the phone number used is the one captured when the code
            // was sent.
            if (isLoggingIn) {
                return;
            }
            if (!checkBox.isChecked()) {
                Toast.makeText(getActivity(), getString(R.string.read_term_first), Toast.LENGTH_LONG).show();
                return;
            }
            
            String code = codeET.getText().toString().trim();
            if (code.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.invalid_code), Toast.LENGTH_LONG).show();
                return;
            }
            
            verifyCodeAndLogin(code);
        });

        // 初始化微信SDK
        wxApi = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        wxApi.registerApp(APP_ID);

        // 微信登录按钮
        wxLoginBtn = view.findViewById(R.id.login_wx);
        // Shares the `isLoggingIn` guard with SMS login, so a WeChat attempt cannot start during
        // an SMS login.
        wxLoginBtn.setOnClickListener(v -> {
            if (isLoggingIn) {
                return;
            }
            if (!checkBox.isChecked()) {
                Toast.makeText(getActivity(), getString(R.string.read_term_first), Toast.LENGTH_LONG).show();
                return;
            }
            
            // 调用微信登录
            loginWithWeChat();
        });

        // 设置转场动画
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Set here because the dialog window exists once `onCreateView` runs, after `onCreate`
            // has applied the style.
            window.getAttributes().windowAnimations = R.style.anim_dialog;
        }

        return view;
    }

    /**
     * 自定义静态方法显示 Fragment，依靠 isAdded() 和基于 Tag 的检查来防止栈堆叠
     */
    public static void show(FragmentManager fragmentManager) {
        // Returns quietly when there is no usable manager, so callers need not check.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }

        Fragment existingFragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT);
        // Stops a second copy if one is already added under the tag.
        if (existingFragment instanceof LoginFragment && existingFragment.isAdded()) {
            return;
        }

        DialogFragment fragment = new LoginFragment();
        // After state is saved, `show()` and `showNow()` would throw; committing with state loss
        // still attaches the dialog, at the price of losing it if the activity is rebuilt.
        if (fragmentManager.isStateSaved()) {
            // show()/showNow() 会在状态保存后抛错，这里退化为后台安全的提交方式。
            fragmentManager.beginTransaction()
                    .add(fragment, TAG_FRAGMENT)
                    .commitAllowingStateLoss();
        } else {
            fragment.showNow(fragmentManager, TAG_FRAGMENT);
        }
    }

    /**
     * 根据输入状态更新登录按钮状态
     */
    private void updateLoginButtonState() {
        // Null checks allow calls from callbacks before the views exist; the button needs a
        // non-empty code and no login in progress.
        boolean codeValid = codeET != null && codeET.getText().length() > 0;
        if (loginBtn != null) {
            loginBtn.setEnabled(codeValid && !isLoggingIn);
        }
    }

    /**
     * 启动验证码发送倒计时
     */
    private void startCountDown() {
        // The flag and the disabled button are set before the timer starts, so the first tick
        // cannot race a tap.
        isCodeCountDownRunning = true;
        sendCodeBtn.setEnabled(false);
        // Counts down 60 s in 1 s ticks; the label shows whole seconds, e.g. 45800 ms left is
        // shown as 45.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeBtn.setText(String.format(getString(R.string.resend_code), millisUntilFinished / 1000));
            }
            @Override
            public void onFinish() {
                isCodeCountDownRunning = false;
                sendCodeBtn.setText(getString(R.string.send_code));
                // The button comes back only if no new send has started meanwhile.
                sendCodeBtn.setEnabled(!isRequestingCode);
            }
        }.start();
    }

    /**
     * 使用 SMS 验证发送验证码
     */
    private void sendVerificationCode(String phoneNumber) {
        // Disabled before the network call and re-enabled only by the failure path or the
        // countdown's end.
        isRequestingCode = true;
        sendCodeBtn.setEnabled(false);

        // The second argument is passed as a fixed value; the callback returns the id, a token and
        // whether the number is a registered user.
        CloudBaseClient.getInstance().sendSmsVerification(phoneNumber, "ANY", 
                new CloudBaseClient.VerificationCallback() {
            @Override
            public void onSuccess(String verificationId, String verificationToken, Boolean isUser) {
                runOnUiThreadSafe(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    isRequestingCode = false;
                    LoginFragment.this.verificationId = verificationId;
                    LoginFragment.this.isUser = isUser;
                    // Stored together with `verificationId`, so any later verify step also has the
                    // number that received the code.
                    LoginFragment.this.codePhoneNumber = phoneNumber;
                    // The cooldown starts only after a confirmed send; a failure leaves the button
                    // usable at once.
                    startCountDown();
                    Toast.makeText(getActivity(), getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
                    updateLoginButtonState();
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThreadSafe(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    isRequestingCode = false;
                    // Clearing the id makes a later login tap prompt for a new code instead of
                    // verifying against a stale one.
                    LoginFragment.this.verificationId = null;
                    // A failed resend during an earlier countdown leaves the countdown label and
                    // disabled state alone.
                    if (!isCodeCountDownRunning) {
                        sendCodeBtn.setText(getString(R.string.send_code));
                        sendCodeBtn.setEnabled(true);
                    }
                    updateLoginButtonState();
                    Toast.makeText(getActivity(), 
                            getString(R.string.code_send_failed) + ": " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * 使用 SMS 验证登录
     */
    private void verifyCodeAndLogin(String code) {
        // The toast reuses the send-code label as a prompt to request a code first.
        if (verificationId == null || verificationId.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.send_code), Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the async call so the button disables and repeat taps are ignored.
        isLoggingIn = true;
        updateLoginButtonState();
        
        CloudBaseClient.getInstance().verifySmsCode(verificationId, code, 
                new CloudBaseClient.VerificationCallback() {
            @Override
            public void onSuccess(String verificationId, String verificationToken, Boolean isUser) {
                // On success `isLoggingIn` stays true, since the next step continues the same
                // login.
                runOnUiThreadSafe(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    // 根据用户是否存在决定登录还是注册
                    if (LoginFragment.this.isUser != null && LoginFragment.this.isUser) {
                        // 已注册用户，执行登录
                        loginWithToken(verificationToken);
                    } else {
                        // 新用户，执行注册
                        registerWithToken(verificationToken);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThreadSafe(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    // Only failure clears the flag, letting the user correct the code and retry.
                    isLoggingIn = false;
                    updateLoginButtonState();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * 使用 verification_token 登录（用于 SMS 验证流程）
     */
    private void loginWithToken(String verificationToken) {
        // The token comes from the verify step; success dismisses without clearing `isLoggingIn`,
        // because the dialog closes.
        User.loginWithPhone(verificationToken, new Callback() {
            @Override
            public void onResult(Exception e) {
                runOnUiThreadSafe(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (e != null) {
                        isLoggingIn = false;
                        updateLoginButtonState();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        String userId = User.getInstance().userId;
                        // The signed-in user id is reported to the `GDTAction` SDK before closing.
                        GDTAction.setUserUniqueId(userId);
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * 使用 verification_token 注册（用于 SMS 验证流程）
     */
    private void registerWithToken(String verificationToken) {
        // The number that the code was sent to, even if the field was edited since.
        String phoneNumber = codePhoneNumber;
        // `codePhoneNumber` was already prefixed by the send handler, so this only changes a value
        // stored without "+".
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = "+86 " + phoneNumber;
        }

        // The two null arguments are optional registration fields left empty here.
        User.registerWithPhone(
                phoneNumber,
                verificationToken,
                null,
                null,
                new Callback() {
                    @Override
                    public void onResult(Exception e) {
                        runOnUiThreadSafe(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        if (e != null) {
                            isLoggingIn = false;
                            updateLoginButtonState();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                            String userId = User.getInstance().userId;
                            // Registration is logged as its own action, in addition to setting the
                            // user id like a plain login.
                            GDTAction.logAction("REGISTER");
                            GDTAction.setUserUniqueId(userId);
                            dismiss();
                        }
                        });
                    }
                });
    }

    /**
     * Runs nothing once the fragment has no activity; callers still check `isAdded()` because
     * detachment can happen after posting.
     */
    private void runOnUiThreadSafe(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 微信登录
     */
    private void loginWithWeChat() {
        // Set first, so a second tap is blocked even while the install check runs.
        isLoggingIn = true;

        LGEvent.addAction("login_wechat_click",null);

        // 检查微信是否安装
        if (!wxApi.isWXAppInstalled()) {
            // Posted like the async results, although this runs on the click thread already.
            runOnUiThreadSafe(() -> {
                if (!isAdded()) {
                    return;
                }
                isLoggingIn = false;
            Toast.makeText(getActivity(), "请先安装微信", Toast.LENGTH_LONG).show();
            });
            return;
        }

        // 构造微信授权请求
        SendAuth.Req req = new SendAuth.Req();
        // The result returns through the WeChat SDK's own entry activity, which posts a
        // `WXLoginResponseEvent` handled below.
        req.scope = "snsapi_userinfo"; // 获取用户信息的权限
        req.state = "lingo_wechat_login"; // 自定义状态

        // 发送授权请求
        wxApi.sendReq(req);

        // 授权结果通过 WXLoginResponseEvent 返回
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a no-padding style, combined with the `onStart` layout, gives a
        // full-screen dialog.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentNoPaddingStyle);
        // Registered here and unregistered in `onDestroy`, so events reach the fragment across
        // view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Done in `onStart` because the dialog window is set up by then; earlier layout calls
            // would be replaced.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops later ticks from touching the destroyed button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Delivered on the main thread, so fields and views can be used directly without
     * `runOnUiThreadSafe`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLoginResponseEvent(WXLoginResponseEvent event) {
        if (!isAdded()) {
            return;
        }
        // A missing event, open id or access token counts as failure and frees the login guard.
        if (event == null || event.openId == null || event.accessToken == null) {
            isLoggingIn = false;
            Toast.makeText(getActivity(), "微信登录失败", Toast.LENGTH_LONG).show();
            return;
        }

        // 处理微信登录成功回调
        Map<String, Object> params = new HashMap<>();
        // Refresh token, nickname and avatar URL may be null; they are passed as received.
        params.put("openid", event.openId);
        params.put("access_token", event.accessToken);
        params.put("refresh_token", event.refreshToken);
        params.put("nickname", event.nickname);
        params.put("headimgurl", event.headimgurl);

        // 调用第三方登录
        User.thirdLogin(params, "wechat", new Callback() {
            @Override
            public void onResult(Exception e) {
                runOnUiThreadSafe(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    // Cleared on both outcomes, unlike the SMS routes, which clear it only on
                    // failure.
                    isLoggingIn = false;
                    if (e != null) {
                        Toast.makeText(getActivity(), "微信登录失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        String userId = User.getInstance().userId;
                        GDTAction.setUserUniqueId(userId);
                        dismiss();
                    }
                });
            }
        });
    }
}

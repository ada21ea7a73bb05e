/*
 * Keeps the app's single user session: user id, access token, profile fields and entitlements
 * (free seconds and VIP end date). These are mirrored into key-value storage under the KEY_
 * constants and pushed into CloudBaseClient. Construction loads storage, then does one of three
 * things: starts an anonymous sign-in, refreshes the profile for stored valid credentials, or
 * marks the session expired. Every sign-in path goes through handleLoginSuccess, which resets the
 * cached profile, stores the tokens and usually chains getUserMe, a UserExtraInfo lookup or
 * creation, and a device-info diff, ending in LoginRefreshEvent. Session state sits in static
 * fields shared by the static entry points and the singleton instance. Phone registration from an
 * anonymous session snapshots entitlements first, copies them into the new account's record, then
 * marks the anonymous record as migrated.
 */
package com.example.lingo.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.mine.LoginFragment;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;
import com.example.lingo.utils.DeviceUtil;
import com.example.lingo.utils.StorageHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class User {

    private static final String TAG = "User";
    /**
     * Storage keys for the persisted snapshot; saveToLocalStorage and clearLocalStorage write all
     * of these, and loadFromLocalStorage reads them back.
     */
    private static final String KEY_USER_ID = "lingo_user_id";
    private static final String KEY_ACCESS_TOKEN = "lingo_access_token";
    private static final String KEY_USERNAME = "lingo_username";
    private static final String KEY_NICKNAME = "lingo_nickname";
    private static final String KEY_LOGO_URL = "lingo_logo_url";
    private static final String KEY_VIP_END_DATE = "lingo_vip_end_date";
    private static final String KEY_FREE_TIME = "lingo_free_time";
    private static final String KEY_IS_ANONYMOUS = "lingo_is_anonymous";
    /**
     * This class only reads these two keys, at load time; a non-empty token under
     * KEY_CLOUDBASE_TOKEN takes precedence over KEY_ACCESS_TOKEN.
     */
    private static final String KEY_CLOUDBASE_TOKEN = "cloudbase_token";
    private static final String KEY_CLOUDBASE_REFRESH_TOKEN = "cloudbase_refresh_token";

    // 单例
    public static final User INSTANCE = new User();
    /**
     * Static source of truth for being logged in: getLogin and checkAndLogin test it. The instance
     * field userId mirrors it, but getUserMe can overwrite that field from the profile's sub while
     * leaving this one alone.
     */
    private static String currentUserId; // 当前 userId

    /**
     * Mirrors the token last given to CloudBaseClient.setToken; it becomes null after logout,
     * session expiry or reestablishAnonymousSession.
     */
    private static String currentAccessToken; // 当前 accessToken

    /**
     * Set only by onSessionExpired, which keeps currentUserId and the profile. This flag is what
     * makes checkAndLogin show the login dialog while a user id is still present.
     */
    private static boolean needsReLogin; // 会话过期标记，用户尚未重新登录

    /**
     * Makes onSessionExpired post its events once; clearSessionExpiredState resets it on the next
     * login or token refresh.
     */
    private static boolean sessionExpiredNotified; // 会话过期事件只发一次

    private static boolean isAnonymousUser; // 当前是否为匿名用户

    /**
     * Prevents overlapping signInAnonymously calls from the constructor, logout and
     * reestablishAnonymousSession; both callbacks clear it so a later attempt can run.
     */
    private static boolean isAnonymousLoggingIn; // 匿名登录进行中标记

    // 更新设备信息的锁标记，防止异步更新期间重复执行
    private static boolean isUpdatingDeviceInfo = false;
    
    // 保存匿名用户的权益信息（登录前保存，登录后恢复）
    private static Integer savedFreeTime = null;
    /**
     * Entitlement snapshot filled by saveCurrentUserState before phone registration. It is emptied
     * by restoreUserState or clearSavedMigrationState, and bindAnonymousUserToNewAccount writes it
     * into the new account's UserExtraInfo.
     */
    private static Date savedVipEndDate = null;
    private static CloudBaseObject savedUserExtraInfo = null;

    /**
     * Id and token of the anonymous session, kept so markAnonymousSourceMigrated can write to the
     * old record after the client has switched to the new account's token.
     */
    private static String savedAnonymousUserId = null;
    private static String savedAnonymousAccessToken = null;

    /**
     * Public profile fields read by callers. Logout and clearCachedProfileForNewSession reset them
     * to empty strings, while loadFromLocalStorage assigns them straight from storage.
     */
    public String userId = "";
    public String username = "";     // 用户名
    public String nickname = "";     // 昵称
    public String logoUrl = "";      // 头像URL

    /**
     * Read once from DeviceUtil and final, so it survives logout. It is the anonymous sign-in
     * identity and is written into UserExtraInfo records.
     */
    private final String deviceId;   // 设备ID

    /**
     * Free seconds left. 120 is the value used on parse failure, logout, a new session and new
     * UserExtraInfo records. httpUsedFreeTime can push it to zero or below, and getHasFreeTime
     * then returns false.
     */
    public Integer freeTime = 120;          // 剩余免费时长（秒）
    public Date vipEndDate = null;        // VIP结束时间
    public CloudBaseObject userExtraInfo = null;  // 用户扩展信息

    /**
     * Runs once, from the INSTANCE static initializer. loadFromLocalStorage must come first
     * because getLogin reads the currentUserId it sets.
     */
    private User() {
        // 初始化 deviceId
        this.deviceId = DeviceUtil.INSTANCE.getDeviceId();
        
        // 从本地存储加载用户信息（包含 accessToken）
        loadFromLocalStorage();
        
        // Three outcomes: no stored id starts anonymous sign-in; a stored id with valid
        // credentials refreshes the profile; a stored id with stale credentials marks the session
        // expired but keeps the profile.
        if (!getLogin()) {
            // 未登录时，初始化匿名登录
            initAnonymousLogin();
        } else {
            // 验证本地凭证是否有效
            if (hasValidSessionCredentials()) {
                // 凭证有效，标记认证就绪并从服务器获取最新用户信息
                needsReLogin = false;
                // setAuthReady comes before fetchUserInfo so anything waiting on auth can proceed
                // with the restored token.
                CloudBaseClient.setAuthReady();
                fetchUserInfo();
            } else {
                CloudBaseClient.setAuthReady(); // 通知监听者停止等待
                // Auth is still marked ready first. onSessionExpired re-checks the credentials
                // itself before clearing tokens and posting its events.
                onSessionExpired();
            }
        }
    }
    
    /**
     * 获取单例实例
     */
    public static User getInstance() {
        return INSTANCE;
    }
    
    /**
     * 从本地存储加载用户信息
     * 在构造函数中调用，确保用户信息在初始化时就可用
     */
    private void loadFromLocalStorage() {
        // 从本地存储读取用户信息
        currentUserId = StorageHelper.getStorageTrendsTypeString(KEY_USER_ID);
        // The null check keeps the instance userId non-null; the three profile fields below are
        // assigned as returned, without that check.
        userId = currentUserId != null ? currentUserId : "";
        username = StorageHelper.getStorageTrendsTypeString(KEY_USERNAME);
        nickname = StorageHelper.getStorageTrendsTypeString(KEY_NICKNAME);
        logoUrl = StorageHelper.getStorageTrendsTypeString(KEY_LOGO_URL);
        
        // VIP结束时间
        String vipEndDateStr = StorageHelper.getStorageTrendsTypeString(KEY_VIP_END_DATE);
        // Stored as epoch milliseconds text. saveToLocalStorage writes "0" when there is no VIP
        // date, which loads as a Date at the epoch; getVip reports false for it. An empty value,
        // as left by clearLocalStorage, keeps vipEndDate null.
        if (!TextUtils.isEmpty(vipEndDateStr)) {
            try {
                long timestamp = Long.parseLong(vipEndDateStr);
                vipEndDate = new Date(timestamp);
            } catch (NumberFormatException e) {
                vipEndDate = null;
            }
        }
        
        // 免费时长
        String freeTimeStr = StorageHelper.getStorageTrendsTypeString(KEY_FREE_TIME);
        // Empty leaves the current value, 120 on a fresh instance. Text that is not an int, e.g.
        // "abc" or "1.5", also falls back to 120.
        if (!TextUtils.isEmpty(freeTimeStr)) {
            try {
                freeTime = Integer.parseInt(freeTimeStr);
            } catch (NumberFormatException e) {
                freeTime = 120;
            }
        }
        
        // Defaults to false when the flag was never stored.
        isAnonymousUser = StorageHelper.getStorageTrendsTypeBool(KEY_IS_ANONYMOUS, false);

        String tokenFromCloudbase = StorageHelper.getStorageTrendsTypeString(KEY_CLOUDBASE_TOKEN);
        String tokenFromLegacy = StorageHelper.getStorageTrendsTypeString(KEY_ACCESS_TOKEN);
        String refreshToken = StorageHelper.getStorageTrendsTypeString(KEY_CLOUDBASE_REFRESH_TOKEN);

        // Precedence: a non-empty cloudbase token wins; otherwise the legacy value is used, even
        // if it is null or empty.
        if (!TextUtils.isEmpty(tokenFromCloudbase)) {
            currentAccessToken = tokenFromCloudbase;
        } else {
            currentAccessToken = tokenFromLegacy;
        }

        CloudBaseClient cloudBaseClient = CloudBaseClient.getInstance();
        // The client always gets a non-null token here, empty when neither slot held one. The
        // refresh token is only pushed when it is non-empty.
        cloudBaseClient.setToken(currentAccessToken != null ? currentAccessToken : "");
        if (!TextUtils.isEmpty(refreshToken)) {
            cloudBaseClient.setRefreshToken(refreshToken);
        }

        // Copies the chosen token back into the legacy slot when the two differ, so later saves
        // and loads agree. For example, cloudbase "a" with legacy "" leaves the legacy slot
        // holding "a".
        if (!TextUtils.equals(tokenFromLegacy, currentAccessToken)) {
            StorageHelper.saveStorageTrendsTypeString(KEY_ACCESS_TOKEN,
                    currentAccessToken != null ? currentAccessToken : "");
        }

    }
    
    /**
     * 保存用户信息到本地存储
     */
    private void saveToLocalStorage() {
        // Writes the full snapshot with nulls turned into empty strings, matching the empty checks
        // in loadFromLocalStorage. No refresh token is written by this method.
        StorageHelper.saveStorageTrendsTypeString(KEY_USER_ID, currentUserId != null ? currentUserId : "");
        StorageHelper.saveStorageTrendsTypeString(KEY_ACCESS_TOKEN, currentAccessToken != null ? currentAccessToken : "");
        StorageHelper.saveStorageTrendsTypeString(KEY_USERNAME, username != null ? username : "");
        StorageHelper.saveStorageTrendsTypeString(KEY_NICKNAME, nickname != null ? nickname : "");
        StorageHelper.saveStorageTrendsTypeString(KEY_LOGO_URL, logoUrl != null ? logoUrl : "");
        // A missing VIP date is stored as "0", not as an empty string.
        StorageHelper.saveStorageTrendsTypeString(KEY_VIP_END_DATE,
                String.valueOf(vipEndDate != null ? vipEndDate.getTime() : 0));
        // 使用字段值（默认 120）
        StorageHelper.saveStorageTrendsTypeString(KEY_FREE_TIME, String.valueOf(freeTime));
        StorageHelper.saveStorageTrendsTypeBool(KEY_IS_ANONYMOUS, isAnonymousUser);
    }

    /**
     * 清除本地存储
     */
    private void clearLocalStorage() {
        // Empty values make the next load fall back to no login, no VIP date and 120 free seconds.
        // The two cloudbase token keys are not written here.
        StorageHelper.saveStorageTrendsTypeString(KEY_USER_ID, "");
        StorageHelper.saveStorageTrendsTypeString(KEY_ACCESS_TOKEN, "");
        StorageHelper.saveStorageTrendsTypeString(KEY_USERNAME, "");
        StorageHelper.saveStorageTrendsTypeString(KEY_NICKNAME, "");
        StorageHelper.saveStorageTrendsTypeString(KEY_LOGO_URL, "");
        StorageHelper.saveStorageTrendsTypeString(KEY_VIP_END_DATE, "");
        StorageHelper.saveStorageTrendsTypeString(KEY_FREE_TIME, "");
        StorageHelper.saveStorageTrendsTypeBool(KEY_IS_ANONYMOUS, false);
    }


    public Boolean getLogin() {
        // Login means only a non-empty currentUserId. It stays true during an expired session,
        // which is why checkAndLogin also consults needsReLogin.
        return currentUserId != null && !currentUserId.isEmpty();
    }

    // 是否已开通 VIP（会员时间未过期）
    public Boolean getVip() {
        if (vipEndDate == null) return false;
        // VIP holds strictly before the end instant; an end equal to now counts as expired, as
        // does the epoch date loaded from a stored "0".
        return new Date().before(vipEndDate);
    }

    // 是否有可用免费时长（freeTime > 0）
    public Boolean getHasFreeTime() {
        // Zero and negative values both count as no free time, e.g. -30 after an overlong
        // generation.
        return freeTime > 0;
    }

    // 当前是否为匿名用户
    public Boolean isAnonymous() {
        // Needs a login as well as the scope-derived flag, so it reads false while no user id is
        // set.
        return getLogin() && isAnonymousUser;
    }

    /**
     * 匿名登录
     */
    private void initAnonymousLogin() {
        // Re-entry guard: a call made while an anonymous sign-in is still pending returns without
        // a second request.
        if (isAnonymousLoggingIn) {
            return;
        }
        isAnonymousLoggingIn = true;
        // Falls back to a random UUID only when the device id is null; an empty device id is still
        // sent as is.
        String anonymousId = ((deviceId != null) ? deviceId : UUID.randomUUID().toString());
        // 调用匿名登录
        CloudBaseClient.getInstance().signInAnonymously(anonymousId, new CloudBaseClient.CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken, int expiresIn, String userId) {
                isAnonymousLoggingIn = false;
                // The three-argument overload refreshes the profile, and that chain ends by
                // posting LoginRefreshEvent.
                handleLoginSuccess(accessToken, userId, refreshToken);
            }
            
            @Override
            public void onFailure(Exception e) {
                // Cleared before posting so a later logout or reestablishAnonymousSession can
                // retry.
                isAnonymousLoggingIn = false;
                // 匿名登录失败，通知刷新状态（显示未登录状态）
                EventBus.getDefault().post(new LoginRefreshEvent());
            }
        });
    }

    /**
     * 处理登录成功后的用户数据设置
     * 
     * @param accessToken 访问令牌
     * @param userId 用户 ID
     */
    private void handleLoginSuccess(String accessToken, String userId) {
        // No refresh token is passed, so the client's refresh token is left unchanged.
        handleLoginSuccess(accessToken, userId, null, true);
    }

    /**
     * 处理登录成功后的用户数据设置（含 refreshToken）
     *
     * @param accessToken 访问令牌
     * @param userId 用户 ID
     * @param refreshToken 刷新令牌（可为 null）
     */
    private void handleLoginSuccess(String accessToken, String userId, String refreshToken) {
        handleLoginSuccess(accessToken, userId, refreshToken, true);
    }

    /**
     * Every sign-in path ends here, and the order matters. Expired-session flags are cleared
     * first. The cached profile and entitlements are wiped before anything is stored, so a new
     * account does not inherit the previous one's VIP or free time. Storage is written only after
     * the client has the new token. When refreshProfile is false, the caller must start
     * updateUserDeviceInfo itself, as finishAnonymousBindSuccess does.
     */
    private void handleLoginSuccess(String accessToken, String userId, String refreshToken, boolean refreshProfile) {
        clearSessionExpiredState();
        // 1. 更新当前用户 ID
        currentUserId = userId;
        this.userId = userId != null ? userId : "";

        clearCachedProfileForNewSession();
        
        // 2. 更新 accessToken
        currentAccessToken = accessToken;
        // Anonymity comes from the scope CloudBaseClient reports for its last auth; for example, a
        // scope containing "ANONYMOUS" gives true. updateUserDeviceInfo may overwrite it later
        // from the profile's scope.
        isAnonymousUser = parseAnonymousFromScope(CloudBaseClient.getInstance().getLastAuthScope());

        CloudBaseClient.getInstance().setToken(accessToken);
        if (!TextUtils.isEmpty(refreshToken)) {
            CloudBaseClient.getInstance().setRefreshToken(refreshToken);
        }

        // 标记认证已就绪
        CloudBaseClient.setAuthReady();

        // 3. 保存到本地存储（用户信息和 token 一起保存）
        saveToLocalStorage();

        // 4. 更新设备信息（会更新 username、logoUrl 等），完成后会自动发送 LoginRefreshEvent
        if (refreshProfile) {
            updateUserDeviceInfo();
        }
    }

    /**
     * Resets the profile and entitlements to the same values logout uses, and also drops
     * userExtraInfo so nothing from the previous account's record is reused.
     */
    private void clearCachedProfileForNewSession() {
        username = "";
        nickname = "";
        logoUrl = "";
        vipEndDate = null;
        freeTime = 120;
        userExtraInfo = null;
    }

    /**
     * 检查并登录（如果未登录或需要重新登录，则显示登录弹窗）
     * 
     * @param context 用于显示弹窗的上下文
     * @return 是否已经登录
     */
    public static Boolean checkAndLogin(AppCompatActivity context) {
        // Shows the login dialog when there is no user or the session expired, provided an
        // activity is given and its FragmentManager is not destroyed. The return value ignores
        // needsReLogin, so an expired session still returns true.
        if ((currentUserId == null || currentUserId.isEmpty() || needsReLogin) && context != null) {
            FragmentManager fm = context.getSupportFragmentManager();
            if (!fm.isDestroyed()) {
                LoginFragment.show(fm);
            }
        }
        return (currentUserId != null && !currentUserId.isEmpty());
    }

    // 用户名密码登录
    public static void login(String userName, String password, Callback callback) {
        // The callback gets null on success or the exception on failure. It runs right after
        // handleLoginSuccess stores the session, without waiting for the profile refresh that call
        // starts.
        CloudBaseClient.getInstance().signInWithUsername(userName, password,
                new CloudBaseClient.CloudBaseAuthCallback() {
                    @Override
                    public void onSuccess(String accessToken, String refreshToken, int expiresIn, String userId) {
                        INSTANCE.handleLoginSuccess(accessToken, userId, refreshToken);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onResult(e);
                        }
                    }
                });
    }

    /**
     * 第三方登录

     * @param thirdData 第三方登录数据（包含 openid、access_token、nickname、headimgurl 等）
     * @param provider 第三方平台
     * @param callback 回调
     */
    public static void thirdLogin(Map<String, Object> thirdData, String provider, Callback callback) {
        // Values are cast to String, so a non-string value under one of these keys throws
        // ClassCastException before any request is made.
        String openid = (String) thirdData.get("openid");
        String accessToken = (String) thirdData.get("access_token");
        String nickname = (String) thirdData.get("nickname");
        String headimgurl = (String) thirdData.get("headimgurl");
        
        // Only openid is checked locally; the whole map, including the provider token, is passed
        // to signInWithThirdParty.
        if (openid == null || openid.isEmpty()) {
            if (callback != null) {
                callback.onResult(new Exception("openid is empty"));
            }
            return;
        }
        
        // 调用 CloudBase 第三方登录
        CloudBaseClient.getInstance().signInWithThirdParty(thirdData, provider,
                new CloudBaseClient.CloudBaseAuthCallback() {
                    @Override
                    public void onSuccess(String token, String refreshToken, int expiresIn, String userId) {
                        // handleLoginSuccess wipes nickname and logoUrl, so the provider's values
                        // are applied after it. The profile refresh it starts may replace logoUrl
                        // again with the auth picture, while nickname is not touched by that
                        // refresh.
                        INSTANCE.handleLoginSuccess(token, userId, refreshToken);
                        
                        // 保存第三方用户信息（昵称、头像），并更新到云端
                        if (nickname != null && !nickname.isEmpty()) {
                            INSTANCE.nickname = nickname;
                            StorageHelper.saveStorageTrendsTypeString(KEY_NICKNAME, nickname);
                        }
                        if (headimgurl != null && !headimgurl.isEmpty()) {
                            INSTANCE.logoUrl = headimgurl;
                            StorageHelper.saveStorageTrendsTypeString(KEY_LOGO_URL, headimgurl);
                        }
                        
                        // 将用户信息更新到 CloudBase
                        updateUserInfoToCloud(nickname, headimgurl);
                        
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onResult(e);
                        }
                    }
                });
    }
    
    /**
     * 更新用户信息到 CloudBase
     */
    private static void updateUserInfoToCloud(String nickname, String headimgurl) {
        // Skips the request when both values are empty. Either outcome is ignored, so login
        // completes regardless.
        if ((nickname != null && !nickname.isEmpty()) || (headimgurl != null && !headimgurl.isEmpty())) {
            CloudBaseClient.getInstance().updateUserInfo(nickname, headimgurl, new CloudBaseClient.CloudBaseCallback() {
                @Override
                public void onSuccess(String response) {
                    // 用户信息已更新
                }
                
                @Override
                public void onFailure(Exception e) {
                    // 更新失败不影响登录流程
                }
            });
        }
    }

    /**
     * Adopts a refreshed session supplied by other code; an empty access token is ignored. It
     * clears the expired state, takes the new tokens and, if given, the user id, then persists the
     * snapshot without refetching the profile.
     */
    public static void handleTokenRefreshed(String accessToken, String refreshToken, String userId) {
        if (accessToken == null || accessToken.isEmpty()) {
            return;
        }
        clearSessionExpiredState();
        currentAccessToken = accessToken;
        CloudBaseClient.getInstance().setToken(accessToken);
        if (refreshToken != null && !refreshToken.isEmpty()) {
            CloudBaseClient.getInstance().setRefreshToken(refreshToken);
        }
        if (userId != null && !userId.isEmpty()) {
            currentUserId = userId;
            INSTANCE.userId = userId;
        }
        INSTANCE.saveToLocalStorage();
    }

    public static boolean hasValidSessionCredentials() {
        // Delegates entirely to CloudBaseClient; this class keeps no expiry time of its own.
        return CloudBaseClient.getInstance().hasValidCredentials();
    }

    public static boolean needsReLogin() {
        return needsReLogin;
    }

    /**
     * Also cancels and resets the app-level token refresh retries, so a successful login or
     * refresh stops any that are pending.
     */
    public static void clearSessionExpiredState() {
        needsReLogin = false;
        sessionExpiredNotified = false;
        GettingStartedApp.cancelPendingTokenRefreshRetries();
        GettingStartedApp.resetTokenRefreshRetryCount();
    }

    public static void onSessionExpired() {
        // Two guards: repeated calls post only once, and nothing happens while the client still
        // reports valid credentials.
        if (sessionExpiredNotified) return;
        if (hasValidSessionCredentials()) return;
        sessionExpiredNotified = true;
        needsReLogin = true;
        GettingStartedApp.cancelPendingTokenRefreshRetries();
        Log.w(TAG, "Session expired — clearing tokens, keeping profile for re-login");
        // Only tokens are dropped. currentUserId and the profile stay, so getLogin remains true,
        // and needsReLogin makes checkAndLogin ask for a login again.
        currentAccessToken = null;
        CloudBaseClient.getInstance().setToken("");
        CloudBaseClient.getInstance().setRefreshToken("");
        StorageHelper.saveStorageTrendsTypeString(KEY_ACCESS_TOKEN, "");
        // SessionExpiredEvent is posted before LoginRefreshEvent.
        EventBus.getDefault().post(new SessionExpiredEvent());
        EventBus.getDefault().post(new LoginRefreshEvent());
    }

    /**
     * Unlike logout, this makes no signOut call, and currentUserId and the in-memory profile stay
     * until anonymous sign-in succeeds and handleLoginSuccess replaces them. Storage is cleared at
     * once.
     */
    public static void reestablishAnonymousSession() {
        clearSessionExpiredState();
        currentAccessToken = null;
        CloudBaseClient.getInstance().setToken("");
        CloudBaseClient.getInstance().setRefreshToken("");
        INSTANCE.clearLocalStorage();
        INSTANCE.initAnonymousLogin();
    }

    // 注销
    public static void logout() {
        // signOut is fired without waiting; local state is cleared right after, whatever its
        // result.
        clearSessionExpiredState();
        CloudBaseClient.getInstance().signOut(new CloudBaseClient.CloudBaseCallback() {
            @Override
            public void onSuccess(String response) {
            }
            
            @Override
            public void onFailure(Exception e) {
            }
        });
        
        // 清除当前用户 ID 和 token
        currentUserId = null;
        currentAccessToken = null;
        CloudBaseClient.getInstance().setToken("");
        CloudBaseClient.getInstance().setRefreshToken("");
        
        // 清除用户信息（但保留 deviceId）
        INSTANCE.userId = "";
        INSTANCE.username = "";
        INSTANCE.nickname = "";
        INSTANCE.logoUrl = "";
        INSTANCE.vipEndDate = null;
        INSTANCE.freeTime = 120;
        // LoginRefreshEvent is posted for the signed-out state before anonymous sign-in starts;
        // another follows when that sign-in fails or its profile refresh ends.
        isAnonymousUser = false;
        
        // 清除本地存储
        INSTANCE.clearLocalStorage();
        
        // 发送刷新事件，切换到未登录状态
        EventBus.getDefault().post(new LoginRefreshEvent());

        // 退出后自动重建匿名会话
        INSTANCE.initAnonymousLogin();
    }
    

    /**
     * 注册 - 用户名密码注册（注册成功后自动登录）
     * 
     * @param userName 用户名
     * @param password 密码
     * @param callback 回调
     */
    public static void register(String userName, String password, Callback callback) {
        // 调用 CloudBase 注册
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("username", userName);
        userInfo.put("password", password);
        
        // Registration and sign-in are two steps. The tokens returned by signUp are not used;
        // login repeats with the same credentials, so the caller receives login's error if that
        // second step fails.
        CloudBaseClient.getInstance().signUp(userInfo, new CloudBaseClient.CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String token, String refreshToken, int expiresIn, String userId) {
                System.out.println("注册成功。userId："+userId);
                // 注册成功后自动登录
                login(userName, password, (e) -> {
                    if (callback != null) {
                        callback.onResult(e);
                    }
                });
            }
            
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onResult(e);
                }
            }
        });
    }

    /**
     * 更新用户使用的免费时长
     * @param generateStartDate 生成开始时间（用于计算本次使用的秒数）
     */
    public static void httpUsedFreeTime(Date generateStartDate) {
        if (generateStartDate == null) {
            return;
        }
        
        // 如果用户是VIP，跳过免费时长更新
        if (INSTANCE.getVip()) {
            return;
        }
        
        // 计算本次使用的秒数（当前时间 - 生成开始时间）
        Date now = new Date();
        long diffInMillis = now.getTime() - generateStartDate.getTime();
        // Elapsed wall-clock seconds, truncated: a start 2.9 s ago costs 2 s. With freeTime 120
        // and a start 150 s ago, freeTime becomes -30, since nothing clamps it. VIP users are not
        // charged at all.
        long usedSeconds = diffInMillis / 1000;
        
        // 更新值
        INSTANCE.freeTime = INSTANCE.freeTime - (int) usedSeconds;
        
        // 更新到服务器
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        // The in-memory charge above applies even with no user to sync. Storage is written only
        // after the server accepts the new value, so a failed update leaves memory ahead of
        // storage until the next save.
        Map<String, Object> userIdFilter = new HashMap<>();
        userIdFilter.put("userId", currentUserId);
        Map<String, Object> filter = CloudBaseClient.buildFilter(userIdFilter);

        Map<String, Object> updateData = new HashMap<>();
        updateData.put("freeTime", INSTANCE.freeTime);

        CloudBaseClient.getInstance().update("UserExtraInfo", filter, updateData,
                new CloudBaseClient.CloudBaseCallback() {
            @Override
            public void onSuccess(String response) {
                // 更新本地字段
                INSTANCE.saveToLocalStorage();
            }
            
            @Override
            public void onFailure(Exception e) {
                // 更新失败时不更新本地字段
            }
        });
    }
    
    /**
     * 更新用户设备信息
     * 只更新用户登录相关信息，包括从 Auth 获取的用户信息和从 UserExtraInfo 获取的免费时长、VIP等信息
     * 如果用户已登录则更新，未登录则不更新
     */
    private void updateUserDeviceInfo() {
        // 如果用户未登录，不更新
        if (currentUserId == null || currentUserId.isEmpty()) {
            // 未登录时，只发送刷新事件通知
            EventBus.getDefault().post(new LoginRefreshEvent());
            return;
        }
        
        // 1. 从 Auth 端获取用户信息（userId、username、logoUrl）
        CloudBaseClient.getInstance().getUserMe(new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject authUser) {
                if (authUser != null) {
                    String sub = authUser.getString("sub");
                    if (sub != null) {
                        userId = sub;
                    }

                    String name = authUser.getString("name");
                    if (name != null) {
                        username = name;
                    }

                    String picture = authUser.getString("picture");
                    if (picture != null) {
                        logoUrl = picture;
                    }

                    String scope = authUser.getString("scope");
                    if (!TextUtils.isEmpty(scope)) {
                        isAnonymousUser = parseAnonymousFromScope(scope);
                    }

                }
                
                // 2. 加载 UserExtraInfo
                loadUserExtraInfoAndRefresh();
            }
            
            @Override
            public void onFailure(Exception e) {
                // 失败也继续加载 UserExtraInfo
                loadUserExtraInfoAndRefresh();
            }
        });
    }
    
    /**
     * 从 UserExtraInfo 获取用户信息，并在完成后发送刷新事件
     */
    private void loadUserExtraInfoAndRefresh() {
        // Stage two guard: listeners still receive a refresh event when there is no user.
        if (TextUtils.isEmpty(currentUserId)) {
            EventBus.getDefault().post(new LoginRefreshEvent());
            return;
        }
        
        Map<String, Object> userIdFilter = new HashMap<>();
        userIdFilter.put("userId", currentUserId);
        Map<String, Object> filter = CloudBaseClient.buildFilter(userIdFilter);

        // 查询 UserExtraInfo：存在则读取免费时长和VIP信息，不存在则创建
        CloudBaseClient.getInstance().getObjectOne("UserExtraInfo", filter,
                new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject result) {
                // An existing record supplies freeTime and the VIP end, replacing the local values
                // outright, including any charge made only in memory.
                if (result != null) {
                    userExtraInfo = result;
                    freeTime = result.getInt("freeTime");
                    Date vipEndAt = result.getDate("vipEndAt");
                    vipEndDate = vipEndAt != null ? vipEndAt : null;
                    // Saved before the device check. That check may start its own update, which
                    // posts no event, so the refresh event below does not wait for it.
                    saveToLocalStorage();

                    checkAndUpdateDeviceInfoIfNeeded(result);

                    // 发送刷新事件
                    EventBus.getDefault().post(new LoginRefreshEvent());
                } else {
                    // result为null时，创建 UserExtraInfo 并保存设备信息
                    createUserExtraInfoAndRefresh();
                }
            }
            
            // A query error takes the same path as an empty result and attempts to create the
            // record.
            @Override
            public void onFailure(Exception e) {
                // UserExtraInfo可能不存在，这是正常情况
                createUserExtraInfoAndRefresh();
            }
        });
    }
    
    /**
     * 收集当前设备信息（纯数据方法，不涉及请求和用户判断）
     * 
     * @return 包含 appVersion、systemVersion、phoneModel 的 Map
     */
    private Map<String, Object> collectDeviceInfo() {
        // Each value is fetched in its own try, so one failing lookup drops only that key. Empty
        // values are left out, so the map holds zero to three keys. phoneModel is brand and model
        // joined with no separator.
        Map<String, Object> deviceInfo = new HashMap<>();
        
        // 获取设备信息
        Context context = GettingStartedApp.getAppContext();
        String appVersion = "";
        String systemVersion = "";
        String phoneModel = "";
        
        // 获取 appVersion（分别捕获异常）
        if (context != null) {
            try {
                appVersion = DeviceUtil.getVersionName(context);
            } catch (Exception e) {
                Log.e(TAG, "获取 appVersion 失败: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Context 为空，无法获取 appVersion");
        }
        
        // 获取 systemVersion（分别捕获异常）
        try {
            systemVersion = DeviceUtil.getBuildVersion();
        } catch (Exception e) {
            Log.e(TAG, "获取 systemVersion 失败: " + e.getMessage());
        }
        
        // 获取 phoneModel（分别捕获异常）
        try {
            phoneModel = DeviceUtil.getPhoneBrand() + DeviceUtil.getPhoneModel();
        } catch (Exception e) {
            Log.e(TAG, "获取 phoneModel 失败: " + e.getMessage());
        }
        
        // 添加收集到的字段
        if (!TextUtils.isEmpty(appVersion)) {
            deviceInfo.put("appVersion", appVersion);
        }
        if (!TextUtils.isEmpty(systemVersion)) {
            deviceInfo.put("systemVersion", systemVersion);
        }
        if (!TextUtils.isEmpty(phoneModel)) {
            deviceInfo.put("phoneModel", phoneModel);
        }

        Log.d(TAG, "采集到的设备信息: " + deviceInfo.keySet() + ", 值: " + deviceInfo.values());
        return deviceInfo;
    }

    public Map<String, Object> buildDeviceSnapshotForEvent() {
        // Copies the device map and adds userId, preferring the profile userId (which getUserMe
        // may set from sub) over currentUserId. deviceId is added too; empty ids are omitted.
        Map<String, Object> deviceInfo = new HashMap<>(collectDeviceInfo());
        String resolvedUserId = !TextUtils.isEmpty(userId) ? userId : currentUserId;
        if (!TextUtils.isEmpty(resolvedUserId)) {
            deviceInfo.put("userId", resolvedUserId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            deviceInfo.put("deviceId", deviceId);
        }
        return deviceInfo;
    }
    
    /**
     * 检查并更新设备信息（如果需要）
     * 只有在 UserExtraInfo 存在且已登录的情况下才会执行
     * 比较现有值和最新值，只有不一致的字段才会更新
     * 
     * @param result UserExtraInfo 的查询结果，如果为 null 则直接返回
     */
    private void checkAndUpdateDeviceInfoIfNeeded(CloudBaseObject result) {
        // 如果 result 为 null，直接返回
        if (result == null) {
            return;
        }
        
        // 如果用户未登录，不执行更新
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        
        // !!! 如果还在更新中，避免重复更新
        if (isUpdatingDeviceInfo) {
            Log.d(TAG, "设备信息正在更新中，跳过本次检查");
            return;
        }
        
        // !!! 从云端获取现有的设备信息值
        String currentAppVersion = result.getString("appVersion");
        String currentSystemVersion = result.getString("systemVersion");
        String currentPhoneModel = result.getString("phoneModel");
        
        // 重新获取最新值（不进行请求）
        Map<String, Object> newDeviceInfo = collectDeviceInfo();
        String newAppVersion = (String) newDeviceInfo.get("appVersion");
        String newSystemVersion = (String) newDeviceInfo.get("systemVersion");
        String newPhoneModel = (String) newDeviceInfo.get("phoneModel");
        
        // 比较云端的旧值和最新值，只添加有变化的字段
        Map<String, Object> updateData = new HashMap<>();
        
        if (!TextUtils.isEmpty(newAppVersion) && !TextUtils.equals(currentAppVersion, newAppVersion)) {
            updateData.put("appVersion", newAppVersion);
        }
        if (!TextUtils.isEmpty(newSystemVersion) && !TextUtils.equals(currentSystemVersion, newSystemVersion)) {
            updateData.put("systemVersion", newSystemVersion);
        }
        if (!TextUtils.isEmpty(newPhoneModel) && !TextUtils.equals(currentPhoneModel, newPhoneModel)) {
            updateData.put("phoneModel", newPhoneModel);
        }

        // 如果没有需要更新的内容，直接返回
        if (updateData.isEmpty()) {
            Log.d(TAG, "设备信息一致，无需更新");
            return;
        }

        Log.d(TAG, "检测到设备信息变化，准备更新: " + updateData.keySet());

        // 设置更新锁，防止重复更新
        isUpdatingDeviceInfo = true;
        
        // 构建filter条件，定位到当前用户的记录
        Map<String, Object> filterMap = new HashMap<>();
        // The busy flag set above is cleared in both callbacks; a check arriving while this
        // request is in flight is skipped rather than queued.
        filterMap.put("userId", currentUserId);
        final Map<String, Object> filter = CloudBaseClient.buildFilter(filterMap);
        
        // 更新用户额外信息中的设备信息
        CloudBaseClient.getInstance().update("UserExtraInfo", filter, updateData,
                new CloudBaseClient.CloudBaseCallback() {
            @Override
            public void onSuccess(String response) {
                isUpdatingDeviceInfo = false;
                Log.d(TAG, "设备信息已更新到云端");
                
                // 更新成功后，同步更新本地 userExtraInfo 对象，保持数据一致性
                if (userExtraInfo != null) {
                    // 更新本地缓存中的设备信息
                    for (Map.Entry<String, Object> entry : updateData.entrySet()) {
                        // Patches the cached record with the same keys when one is held, so later
                        // reads match the server without a refetch.
                        userExtraInfo.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            
            @Override
            public void onFailure(Exception e) {
                isUpdatingDeviceInfo = false;
                Log.e(TAG, "更新设备信息失败: " + e.getMessage());
                // 更新失败不影响登录流程
            }
        });
    }
    
    
    /**
     * 创建 UserExtraInfo 并保存设备信息
     * 创建完成后发送刷新事件
     */
    private void createUserExtraInfoAndRefresh() {
        if (TextUtils.isEmpty(currentUserId)) {
            EventBus.getDefault().post(new LoginRefreshEvent());
            return;
        }
        
        // New records start with 120 seconds, the device id, a fixed channel value and whatever
        // device fields were collected. On success, local freeTime is set to 120 to match. Success
        // and failure both end with LoginRefreshEvent.
        Map<String, Object> createData = new HashMap<>();
        createData.put("userId", currentUserId);
        createData.put("deviceId", deviceId);
        createData.put("freeTime", 120); // 默认120秒
        createData.put("channel", "yyb");

        // 收集设备信息
        createData.putAll(collectDeviceInfo());
        Log.d(TAG, "准备创建 UserExtraInfo，数据: " + createData.keySet());

        CloudBaseClient.getInstance().createObject("UserExtraInfo", createData, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject result) {
                // 保存创建后的 UserExtraInfo
                userExtraInfo = result;
                // createData 中 freeTime 已设置为 120，这里使用它来保持一致
                freeTime = 120;
                saveToLocalStorage();
                // 发送刷新事件
                EventBus.getDefault().post(new LoginRefreshEvent());
            }
            
            @Override
            public void onFailure(Exception e) {
                // 创建失败，但发送刷新事件（显示已登录状态）
                EventBus.getDefault().post(new LoginRefreshEvent());
            }
        });
    }

    /**
     * 拉取用户信息（用于登录后手动刷新用户信息和设备信息）
     * 内部调用 updateUserDeviceInfo()
     */
    public void fetchUserInfo() {
        // Does nothing while logged out, whereas updateUserDeviceInfo would still post a refresh
        // event.
        if (getLogin()) {
            updateUserDeviceInfo();
        }
    }


    /**
     * 保存当前匿名用户的权益信息（freeTime 和 vipEndDate）
     * 用于登录/注册后恢复数据
     */
    private static void saveCurrentUserState() {
        // Must run before handleLoginSuccess, which wipes freeTime, vipEndDate and userExtraInfo
        // and replaces the id and token captured here.
        savedFreeTime = INSTANCE.freeTime;
        savedVipEndDate = INSTANCE.vipEndDate;
        savedUserExtraInfo = INSTANCE.userExtraInfo;
        savedAnonymousUserId = currentUserId;
        savedAnonymousAccessToken = currentAccessToken;
    }

    /**
     * 恢复保存的用户权益信息
     * 用于登录失败时恢复状态
     */
    private static void restoreUserState() {
        // Restores only the entitlement fields that were captured non-null, then empties every
        // snapshot field; ids and tokens are not put back.
        if (savedFreeTime != null) {
            INSTANCE.freeTime = savedFreeTime;
        }
        if (savedVipEndDate != null) {
            INSTANCE.vipEndDate = savedVipEndDate;
        }
        if (savedUserExtraInfo != null) {
            INSTANCE.userExtraInfo = savedUserExtraInfo;
        }
        savedFreeTime = null;
        savedVipEndDate = null;
        savedUserExtraInfo = null;
        savedAnonymousUserId = null;
        savedAnonymousAccessToken = null;
    }

    /**
     * Runs after handleLoginSuccess with refreshProfile false, so the client already holds the new
     * account's token. Writes the anonymous entitlements into the new account's UserExtraInfo:
     * update if a record is found, otherwise create, with update as the fallback if creation
     * fails.
     */
    private static void bindAnonymousUserToNewAccount(String newUserId, Callback callback) {
        if (TextUtils.isEmpty(newUserId)) {
            restoreUserState();
            if (callback != null) {
                callback.onResult(new Exception("new user id is empty"));
            }
            return;
        }

        // A record that already names a migration target was handed over before. Nothing is
        // copied, local entitlements keep handleLoginSuccess's defaults, and the migration mark is
        // not written again.
        if (savedUserExtraInfo != null && !TextUtils.isEmpty(savedUserExtraInfo.getString("migratedToUserId"))) {
            finishAnonymousBindSuccess(newUserId, false, callback);
            return;
        }

        Map<String, Object> filter = new HashMap<>();
        filter.put("userId", newUserId);
        Map<String, Object> filterMap = CloudBaseClient.buildFilter(filter);

        Map<String, Object> data = new HashMap<>();
        data.put("userId", newUserId);
        data.put("deviceId", INSTANCE.deviceId);
        // A missing snapshot gives 120 seconds. The VIP end is sent as epoch milliseconds and left
        // out of the data when there was none.
        data.put("freeTime", savedFreeTime != null ? savedFreeTime.intValue() : 120);
        data.putAll(INSTANCE.collectDeviceInfo());
        if (savedVipEndDate != null) {
            data.put("vipEndAt", savedVipEndDate.getTime());
        }

        Log.d(TAG, "准备绑定用户设备信息，数据: " + data.keySet());

        CloudBaseClient.getInstance().getObjectOne("UserExtraInfo", filterMap, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject result) {
                if (result != null) {
                    CloudBaseClient.getInstance().update("UserExtraInfo", filterMap, data, new CloudBaseClient.CloudBaseCallback() {
                        @Override
                        public void onSuccess(String response) {
                            finishAnonymousBindSuccess(newUserId, true, callback);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (callback != null) callback.onResult(e);
                        }
                    });
                } else {
                    createUserExtraInfoWithFallbackUpdate(filterMap, data, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                createUserExtraInfoWithFallbackUpdate(filterMap, data, callback);
            }
        });
    }

    /**
     * Create first; if creation fails, update with the same data. When both fail, the update error
     * is reported, or the create error if the update gave none.
     */
    private static void createUserExtraInfoWithFallbackUpdate(Map<String, Object> filterMap, Map<String, Object> data, Callback callback) {
        CloudBaseClient.getInstance().createObject("UserExtraInfo", data, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject result) {
                // The user id is read back from data, where bindAnonymousUserToNewAccount put
                // newUserId.
                finishAnonymousBindSuccess(data.get("userId") != null ? String.valueOf(data.get("userId")) : "", true, callback);
            }

            @Override
            public void onFailure(Exception e) {
                CloudBaseClient.getInstance().update("UserExtraInfo", filterMap, data, new CloudBaseClient.CloudBaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        finishAnonymousBindSuccess(data.get("userId") != null ? String.valueOf(data.get("userId")) : "", true, callback);
                    }

                    @Override
                    public void onFailure(Exception updateError) {
                        if (callback != null) callback.onResult(updateError != null ? updateError : e);
                    }
                });
            }
        });
    }

    /**
     * With restoreState true, snapshot entitlements are copied back into memory and the source
     * record is marked migrated before the callback runs. With false, the snapshot is simply
     * discarded. Either way the user is saved as non-anonymous, and the profile refresh starts
     * before the callback runs.
     */
    private static void finishAnonymousBindSuccess(String newUserId, boolean restoreState, Callback callback) {
        if (restoreState) {
            if (savedFreeTime != null) {
                INSTANCE.freeTime = savedFreeTime;
            }
            if (savedVipEndDate != null) {
                INSTANCE.vipEndDate = savedVipEndDate;
            }
        }
        isAnonymousUser = false;
        INSTANCE.saveToLocalStorage();
        if (!restoreState) {
            clearSavedMigrationState();
            INSTANCE.updateUserDeviceInfo();
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        markAnonymousSourceMigrated(newUserId, () -> {
            clearSavedMigrationState();
            INSTANCE.updateUserDeviceInfo();
            if (callback != null) callback.onResult(null);
        });
    }

    /**
     * Skips straight to completion when any of the three values is missing. Otherwise it switches
     * the client to the anonymous token so the update runs as the source user, then switches back
     * in both callbacks. A failed mark still completes, so binding reports success.
     */
    private static void markAnonymousSourceMigrated(String newUserId, Runnable completion) {
        String sourceUserId = savedAnonymousUserId;
        String sourceAccessToken = savedAnonymousAccessToken;
        String newUserToken = currentAccessToken;
        if (TextUtils.isEmpty(sourceUserId) || TextUtils.isEmpty(sourceAccessToken) || TextUtils.isEmpty(newUserToken)) {
            if (completion != null) completion.run();
            return;
        }

        // 临时切换到匿名用户的 token 标记源记录已迁移，完成后切回新用户 token
        CloudBaseClient cloudBaseClient = CloudBaseClient.getInstance();
        cloudBaseClient.setToken(sourceAccessToken);
        Map<String, Object> filter = new HashMap<>();
        filter.put("userId", sourceUserId);
        Map<String, Object> filterMap = CloudBaseClient.buildFilter(filter);
        Map<String, Object> data = new HashMap<>();
        data.put("migratedToUserId", newUserId);
        cloudBaseClient.update("UserExtraInfo", filterMap, data, new CloudBaseClient.CloudBaseCallback() {
            @Override
            public void onSuccess(String response) {
                cloudBaseClient.setToken(newUserToken);
                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onFailure(Exception e) {
                cloudBaseClient.setToken(newUserToken);
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    private static void clearSavedMigrationState() {
        savedFreeTime = null;
        savedVipEndDate = null;
        savedUserExtraInfo = null;
        savedAnonymousUserId = null;
        savedAnonymousAccessToken = null;
    }

    /**
     * 手机号验证登录
     *
     * @param verificationToken 验证令牌
     * @param callback 回调
     */
    public static void loginWithPhone(String verificationToken, Callback callback) {
        // Uses the two-argument handleLoginSuccess, so the refresh token from this sign-in is not
        // handed to the client.
        CloudBaseClient.getInstance().signInWithVerificationToken(verificationToken, new CloudBaseClient.CloudBaseAuthCallback() {
            @Override
            public void onSuccess(String token, String refreshToken, int expiresIn, String userId) {
                INSTANCE.handleLoginSuccess(token, userId);
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onResult(e);
                }
            }
        });
    }

    /**
     * 手机号注册
     *
     * 注意：注册成功后会自动绑定当前 anonymous 用户到新用户，
     * 保留 freeTime、vipEndDate 等权益
     *
     * @param phoneNumber 手机号
     * @param verificationToken 验证令牌
     * @param username 用户名
     * @param password 密码
     * @param callback 回调
     */
    public static void registerWithPhone(String phoneNumber, String verificationToken, String username, String password, Callback callback) {
        // Captured before the request, because handleLoginSuccess would replace the anonymous
        // state.
        final boolean wasAnonymous = INSTANCE.isAnonymous();
        if (wasAnonymous) {
            saveCurrentUserState();
        }

        CloudBaseClient.getInstance().signUpWithPhone(phoneNumber, verificationToken, username, password,
                new CloudBaseClient.CloudBaseAuthCallback() {
                    @Override
                    public void onSuccess(String token, String refreshToken, int expiresIn, String userId) {
                        if (wasAnonymous) {
                            // The profile refresh is held back so it runs only after the
                            // entitlements have been bound.
                            INSTANCE.handleLoginSuccess(token, userId, refreshToken, false);
                            bindAnonymousUserToNewAccount(userId, callback);
                            return;
                        }
                        INSTANCE.handleLoginSuccess(token, userId);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A conflict-like error falls back to phone login with the same
                        // verification token. The snapshot is restored only if that login fails;
                        // on success nothing is bound and the snapshot stays set.
                        if (isRegisterConflict(e)) {
                            loginWithPhone(verificationToken, (loginError) -> {
                                if (loginError != null && wasAnonymous) {
                                    restoreUserState();
                                }
                                if (callback != null) {
                                    callback.onResult(loginError);
                                }
                            });
                            return;
                        }
                        if (wasAnonymous) {
                            restoreUserState();
                        }
                        if (callback != null) {
                            callback.onResult(e);
                        }
                    }
                });
    }

    /**
     * Case-insensitive check of the message text: any message containing "409", "conflict" or
     * "already" counts, e.g. "User Already Exists".
     */
    private static boolean isRegisterConflict(Exception e) {
        if (e == null || e.getMessage() == null) {
            return false;
        }
        String message = e.getMessage().toLowerCase(Locale.US);
        return message.contains("409")
                || message.contains("conflict")
                || message.contains("already");
    }

    /**
     * Substring match in any letter case, so any scope containing "anonymous" counts; a null scope
     * means not anonymous.
     */
    private static boolean parseAnonymousFromScope(String scope) {
        if (scope == null) {
            return false;
        }
        String normalized = scope.toLowerCase(Locale.US);
        return normalized.contains("anonymous");
    }
}

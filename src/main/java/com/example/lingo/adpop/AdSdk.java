/*
 * Shows three kinds of ad placement, a full-screen splash overlay, a delayed interstitial dialog
 * and a banner spliced above or below the app's content, from a singleton whose settings come from
 * a remote JSON config. init stores the prefs, install id and app version, then fetchConfig
 * applies any cached config at once and fetches a fresh one on a background thread. Each show
 * method first waits out an in-flight fetch when no placements exist, then must pass canShow
 * before it builds views, records the show and posts an event. Splash and banner share
 * splashActive and pendingBanner, so a banner waits until the splash is dismissed.
 */
package com.example.lingo.adpop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.lingo.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 广告弹窗 SDK（单例）。
 *
 * <p>所有展示均受「拉取远程配置 + 本地概率/频控」双重控制。
 * 初始化：{@link #init(Context, String, String)} 指定配置接口地址。
 * 展示：{@link #showSplash(Activity, Listener)}、{@link #showInterstitial(Activity, Listener)}、{@link #showBanner(Activity, Listener)}。
 */
public final class AdSdk {
    /**
     * SharedPreferences keys; KEY_LAST_SHOWN and KEY_DAY_CAP are prefixes that get the placement
     * key appended, giving one timestamp and one day counter per placement.
     */
    private static final String PREFS_NAME = "adpop_prefs";
    private static final String KEY_LAST_SHOWN = "adpop_last_";
    private static final String KEY_DAY_CAP = "adpop_daycap_";
    private static final String KEY_INSTALL_ID = "adpop_install_id";
    /**
     * Holds the last fetched config body that parsed, so later starts can show ads before the
     * network answers.
     */
    private static final String KEY_CONFIG_CACHE = "adpop_config_cache";

    /** 是否点过任一广告。 */
    private static final String KEY_CLICKED = "adpop_clicked";

    /**
     * Used for both connect and read on the config GET; event POSTs use their own 4000 ms limits.
     */
    private static final int HTTP_TIMEOUT_MS = 8000;
    /** 开屏大图展示后，延迟此时长再显示「跳过」按钮 */
    private static final long SKIP_APPEAR_MS = 1500L;

    /**
     * Volatile so the double-checked locking in get() never hands out a partly built instance.
     */
    private static volatile AdSdk sInstance;

    /**
     * Set by init; fetchConfig derives reportUrl from it, and report drops events while reportUrl
     * is still null or empty.
     */
    private String configUrl;
    private String reportUrl;
    private String appId;
    private Context appContext;
    private String userSegment = "";
    /** 匿名稳定随机 id，首次生成后持久化。 */
    private String installId = "";
    private String appVersion = "";

    /** 入口标签/角标（后台配置，未下发时为 null）。 */
    private volatile String entryLabel;
    private volatile String entryBadge;

    /**
     * Written from the fetch thread by applyConfig and read by the show methods, hence the
     * concurrent map; it is empty until a cached or fetched config applies.
     */
    private final Map<String, AdPlacement> placements = new ConcurrentHashMap<>();
    /**
     * Runs every delayed step on the main thread: deferral retries, the skip button reveal,
     * countdown ticks, the interstitial delay and a queued banner.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private SharedPreferences prefs;

    /** 灰度比例 0~100；100=全量（命中哈希桶才展示）。 */
    private volatile int rolloutPercent = 100;

    /** 配置是否正在拉取中（用于让页面级广告方法短暂等待而非静默放弃）。 */
    private volatile boolean fetching = false;

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads from each creating one.
     */
    public static AdSdk get() {
        if (sInstance == null) {
            synchronized (AdSdk.class) {
                if (sInstance == null) sInstance = new AdSdk();
            }
        }
        return sInstance;
    }

    private AdSdk() {}

    /**
     * 初始化 SDK。
     *
     * @param context   任意 Context，内部取 ApplicationContext
     * @param configUrl 公开配置接口地址，例如 https://adpop.example/api/app-ads/public/android
     * @param appId     接入侧应用标识，例如 com.example.lingo
     */
    public void init(Context context, String configUrl, String appId) {
        init(context, configUrl, appId, "");
    }

    /**
     * 初始化 SDK（含用户人群 key 灰度）。
     *
     * @param segment 接入侧人群标签 key；缺省传 ""
     */
    public void init(Context context, String configUrl, String appId, String segment) {
        // The application context is kept, so the singleton never holds an activity passed in
        // here.
        Context app = context.getApplicationContext();
        this.prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.appContext = app;
        this.configUrl = configUrl;
        this.appId = appId != null ? appId : "";
        this.userSegment = segment != null ? segment : "";
        // Order matters: prefs must be set before ensureInstallId reads it, and installId and
        // appVersion must be set before fetchConfig, which puts them in the request URL.
        this.installId = ensureInstallId();
        this.appVersion = resolveAppVersion(app);
        fetchConfig();
    }

    /** 防误触：全局锁，true 时弹窗 show 直接跳过。 */
    private volatile boolean busy = false;

    public void setBusy(boolean busy) { this.busy = busy; }

    /** 本机稳定随机 id。 */
    public String getInstallId() {
        return installId != null ? installId : "";
    }

    /**
     * Returns an empty id when prefs is null; otherwise a random UUID is created on the first call
     * and saved, so later calls and later launches return the same id.
     */
    private String ensureInstallId() {
        if (prefs == null) return "";
        String id = prefs.getString(KEY_INSTALL_ID, "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    /**
     * Any failure from the package manager yields an empty version; callers also treat a null
     * versionName as absent.
     */
    private static String resolveAppVersion(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 入口标签（后台配置），可能为 null 或空。 */
    public String getEntryLabel() { return entryLabel; }

    /** 入口角标（后台配置），可能为 null 或空。 */
    public String getEntryBadge() { return entryBadge; }

    /** 是否已点过任一广告。 */
    public static boolean hasUserEngaged(Context ctx) {
        // Reads the prefs file directly from the given context, so it works even before init has
        // run.
        return ctx.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_CLICKED, false);
    }

    /**
     * Set by bindAdViews on any click; nothing in this class clears it.
     */
    static void markClicked(Context ctx) {
        ctx.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_CLICKED, true).apply();
    }

    /**
     * 配置正在拉取且尚无任何广告位时，600ms 后重试，避免页面级广告方法静默放弃。
     * 仅当 fetching=true 时才等待，避免 fetching=false 时无限等待。
     */
    private boolean maybeDeferUntilConfigured(Runnable retry) {
        // Example: a show call arrives while the first fetch is running and no cache has filled
        // the map, so the same call is re-posted 600 ms later and runs its checks again. Retries
        // stop once fetching is cleared or any placement exists.
        if (fetching && placements.isEmpty()) {
            mainHandler.postDelayed(retry, 600L);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the splash is shown or a retry is queued, and false when canShow or the
     * activity state refuses it.
     */
    public boolean showSplash(final Activity activity, final Listener listener) {
        if (maybeDeferUntilConfigured(() -> showSplash(activity, listener))) {
            return true;
        }
        final AdPlacement placement = placements.get(AdPlacement.SPLASH);
        if (!canShow(AdPlacement.SPLASH, placement)) return false;
        if (activity.isFinishing() || activity.isDestroyed()) return false;

        View root = LayoutInflater.from(activity).inflate(R.layout.ad_splash, null);
        // 先绑定图片、文案、点击，但跳过按钮默认隐藏，避免大图加载前用户就点「跳过」
        bindAdViews(activity, root, placement.ad, listener, () -> dismissSplash(root));

        // Hidden with INVISIBLE rather than GONE, so the button keeps its place in the layout and
        // its margin can be set now.
        final TextView skipBtn = root.findViewById(R.id.ad_skip);
        skipBtn.setVisibility(View.INVISIBLE);
        applyStatusBarInset(activity, skipBtn);

        // 大图展示一段时间后再显示跳过按钮
        mainHandler.postDelayed(() -> {
            // A null window token means the splash root is no longer attached, so a dismissed
            // splash does not reveal the button.
            if (skipBtn.getWindowToken() != null) {
                skipBtn.setVisibility(View.VISIBLE);
            }
        }, SKIP_APPEAR_MS);

        // Durations under two seconds are raised to two: durationSec 0 or 1 counts from 2, while
        // the default 4 counts from 4.
        countdown(activity, skipBtn,
                Math.max(2, placement.durationSec),
                () -> dismissSplash(root));

        // 倒计时结束前允许用户手动跳过
        skipBtn.setOnClickListener(v -> {
            report(placement.ad.placement, placement.ad.id, "skip");
            dismissSplash(root);
        });

        // The root is added as the last child of the content FrameLayout, so it draws above the
        // app's own view.
        FrameLayout decor = activity.findViewById(android.R.id.content);
        decor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // While true, showInterstitial refuses and showBanner only queues itself; dismissSplash
        // clears it.
        splashActive = true;

        // The show is recorded and reported only after the overlay has been attached.
        markShown(AdPlacement.SPLASH);
        report(placement.ad.placement, placement.ad.id, "impression");
        return true;
    }

    /**
     * May run more than once for one splash (ad click, skip, countdown end); removeView ignores a
     * root that is already detached, and pendingBanner is taken once, so a queued banner is posted
     * 400 ms later no more than once.
     */
    private void dismissSplash(View root) {
        removeView(root);
        splashActive = false;
        Runnable p = pendingBanner;
        pendingBanner = null;
        if (p != null) mainHandler.postDelayed(p, 400);
    }

    /** 顶部 Banner 等待开屏结束后再展示，避免盖在开屏图上。 */
    private Runnable pendingBanner;
    private boolean splashActive;

    /**
     * Returns true as soon as the dialog is scheduled; if the activity is finishing or busy is set
     * when the delay ends, nothing is shown and no show or impression is recorded.
     */
    public boolean showInterstitial(final Activity activity, final Listener listener) {
        if (maybeDeferUntilConfigured(() -> showInterstitial(activity, listener))) {
            return true;
        }
        // 开屏彻底移除前不得弹半屏，避免叠在开屏上
        if (splashActive) return false;
        final AdPlacement placement = placements.get(AdPlacement.INTERSTITIAL);
        if (!canShow(AdPlacement.INTERSTITIAL, placement)) return false;

        // A negative delayMs is clamped to zero, so the dialog is posted without delay.
        mainHandler.postDelayed(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (busy) return;
            AdInterstitialDialog.show(activity, placement.ad, listener);
            markShown(AdPlacement.INTERSTITIAL);
            report(placement.ad.placement, placement.ad.id, "impression");
        }, Math.max(0, placement.delayMs));
        return true;
    }

    /** 改变包裹结构；已展示时直接返回现有 Banner。 */
    public View showBanner(final Activity activity, final Listener listener) {
        if (maybeDeferUntilConfigured(() -> showBanner(activity, listener))) {
            return null;
        }
        // A banner left in a destroyed activity is not handed out again.
        if (bannerView != null && !((Activity) bannerView.getContext()).isDestroyed()) return bannerView;
        final AdPlacement placement = placements.get(AdPlacement.BANNER);
        if (!canShow(AdPlacement.BANNER, placement)) return null;
        if (activity.isFinishing() || activity.isDestroyed()) return null;
        if (busy) return null;
        // 开屏期间 Banner 仅排队，等开屏结束后再展示
        if (splashActive) {
            // Only the latest queued call is kept; a second call during the splash replaces the
            // first.
            pendingBanner = () -> showBanner(activity, listener);
            return null;
        }

        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) return null;
        // The first child of android.R.id.content is treated as the app's root and moved into the
        // wrapper.
        final View appRoot = content.getChildAt(0);
        final AdBannerView banner = new AdBannerView(activity);

        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // The original layout params are kept so restoreBannerLayout can put the app root back as
        // it was.
        final ViewGroup.LayoutParams rootLp = appRoot.getLayoutParams();
        content.removeView(appRoot);
        content.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams wWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams wWeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        // Only POSITION_TOP puts the banner first; any other value, including the bottom default,
        // puts it after the app root. Height 0 with weight 1 lets the app root fill whatever space
        // the banner leaves.
        if (AdPlacement.POSITION_TOP.equals(placement.position)) {
            wrapper.addView(banner, wWrap);
            wrapper.addView(appRoot, wWeight);
        } else {
            wrapper.addView(appRoot, wWeight);
            wrapper.addView(banner, wWrap);
        }

        // Set before binding, so a repeat call while this banner is live returns it instead of
        // wrapping the content twice.
        bannerView = banner;
        banner.bind(placement.ad, listener, () -> {
            report(placement.ad.placement, placement.ad.id, "close");
            restoreBannerLayout(activity, wrapper, appRoot, banner, rootLp);
        });

        markShown(AdPlacement.BANNER);
        report(placement.ad.placement, placement.ad.id, "impression");
        return banner;
    }

    /**
     * Undoes showBanner: both children leave the wrapper, the wrapper leaves its parent, and the
     * app root returns to the content view with its saved params if it has no parent. Any
     * exception is swallowed, leaving the layout wherever the failure occurred.
     */
    private void restoreBannerLayout(
            Activity activity,
            LinearLayout wrapper,
            View appRoot,
            View banner,
            ViewGroup.LayoutParams rootLp) {
        bannerView = null;
        try {
            wrapper.removeView(banner);
            wrapper.removeView(appRoot);
            if (wrapper.getParent() instanceof ViewGroup) {
                ((ViewGroup) wrapper.getParent()).removeView(wrapper);
            }
            FrameLayout decor = activity.findViewById(android.R.id.content);
            if (decor != null && appRoot.getParent() == null) {
                if (rootLp != null) decor.addView(appRoot, rootLp);
                else decor.addView(appRoot);
            }
        } catch (Exception ignored) {
            // 兜底：不抛错，避免 Banner 关闭崩溃。
        }
    }

    /** 广告位是否已从配置拉取到。 */
    public boolean isPlacementReady(String key) {
        return placements.get(key) != null;
    }

    private boolean canShow(String key, AdPlacement p) {
        // A missing, disabled or ad-less placement never shows, and neither does anything before
        // init has set prefs.
        if (p == null || !p.enabled || p.ad == null || prefs == null) return false;
        // 灰度：未命中灰度桶则不展示
        if (!inRollout()) return false;
        // A/B：随机抽样
        if (p.probability < 1.0 && random.nextDouble() > p.probability) return false;
        // 时间频控
        long minIntervalMs = Math.max(0, p.minIntervalHours) * 3_600_000L;
        long last = prefs.getLong(KEY_LAST_SHOWN + key, 0);
        // A stored time later than the current clock makes the difference negative, which also
        // blocks the show.
        if (System.currentTimeMillis() - last < minIntervalMs) return false;
        // 当日上限
        return !dailyCapReached(key, p);
    }

    /** 本机是否落在灰度百分比桶内（按 installId 稳定哈希）。 */
    private boolean inRollout() {
        // Example: an id whose hashCode is -1234567 falls in bucket 67, so it shows only when
        // rolloutPercent is above 67. The same id always lands in the same bucket, so a device
        // stays in or out across launches.
        int p = rolloutPercent;
        if (p >= 100) return true;
        if (p <= 0) return false;
        String id = installId != null ? installId : "";
        if (id.isEmpty()) return true; // 取不到就放行，避免误伤
        return (Math.abs(id.hashCode()) % 100) < p;
    }

    /**
     * Formats the current date as yyyyMMdd in the device's default time zone; Locale.US keeps the
     * digits ASCII so stored keys compare equal.
     */
    private static String todayKey() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The stored value is "day:count". A count saved on an earlier day, or a malformed value,
     * counts as not reached, so the cap resets with the date; a dailyCap of 0 or less means no
     * cap.
     */
    private boolean dailyCapReached(String key, AdPlacement p) {
        if (p.dailyCap <= 0 || prefs == null) return false;
        // String.valueOf turns a null into the text "null", which then fails the two-part check
        // instead of throwing.
        String raw = String.valueOf(prefs.getString(KEY_DAY_CAP + key, ""));
        String[] parts = raw.split(":");
        if (parts.length != 2 || !todayKey().equals(parts[0])) return false;
        try { return Integer.parseInt(parts[1]) >= p.dailyCap; }
        catch (Exception e) { return false; }
    }

    /**
     * Increments today's count, or starts it at 1 when the stored day differs or the count cannot
     * be parsed; example: "<today>:2" becomes "<today>:3".
     */
    private void bumpDailyCap(String key) {
        if (prefs == null) return;
        String today = todayKey();
        String raw = String.valueOf(prefs.getString(KEY_DAY_CAP + key, ""));
        String[] parts = raw.split(":");
        int n = 0;
        if (parts.length == 2 && today.equals(parts[0])) {
            try { n = Integer.parseInt(parts[1]); } catch (Exception ignored) {}
        }
        prefs.edit().putString(KEY_DAY_CAP + key, today + ":" + (n + 1)).apply();
    }

    /**
     * Called after each successful show so canShow sees both the new timestamp and the raised
     * daily count.
     */
    private void markShown(String key) {
        if (prefs == null) return;
        prefs.edit().putLong(KEY_LAST_SHOWN + key, System.currentTimeMillis()).apply();
        bumpDailyCap(key);
    }

    /**
     * 上报一条曝光/点击/跳过事件（fire-and-forget，failure 静默）。
     */
    void report(String placement, String adId, String event) {
        // reportUrl is only set by fetchConfig, so events are dropped until init has started a
        // fetch.
        if (reportUrl == null || reportUrl.isEmpty()) return;
        final String url = reportUrl;
        final String body;
        try {
            JSONObject j = new JSONObject();
            j.put("app", appId != null ? appId : "");
            j.put("seg", userSegment != null ? userSegment : "");
            j.put("installId", installId != null ? installId : "");
            j.put("adId", adId != null ? adId : "");
            j.put("placement", placement != null ? placement : "");
            j.put("event", event != null ? event : "");
            j.put("av", appVersion != null ? appVersion : "");
            j.put("pf", "android");
            body = j.toString();
        } catch (Exception e) {
            return;
        }
        // Each event gets its own thread and one attempt; a failed POST is not retried or queued.
        new Thread(() -> httpPost(url, body), "adpop-report").start();
    }

    /** 简单上报，静默吞错（曝光/点击不阻塞用户）。 */
    private static void httpPost(String urlStr, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            // getResponseCode makes the connection send the body and wait for the status; the
            // response itself is not read.
            conn.getResponseCode(); // 触发发送，忽略响应
        } catch (Exception ignored) {
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Only a FrameLayout parent is handled, matching where the splash root is added.
     */
    private void removeView(View v) {
        if (v == null) return;
        ViewParent p = v.getParent();
        if (p instanceof FrameLayout) ((FrameLayout) p).removeView(v);
    }

    /**
     * Recursive one-second ticks: each call shows the remaining seconds and reschedules itself
     * with one less, and at 0 it runs onDone. Example: 4 shows 4, 3, 2, 1, 0, then dismisses about
     * four seconds in.
     */
    private void countdown(final Activity activity, final TextView skipBtn,
            final int secondsLeft, final Runnable onDone) {
        // A splash whose activity is finishing or gone is dismissed, so splashActive is cleared.
        if (activity.isFinishing() || activity.isDestroyed()) {
            onDone.run();
            return;
        }
        skipBtn.setText(activity.getString(R.string.ad_skip, secondsLeft));
        if (secondsLeft <= 0) {
            onDone.run();
            return;
        }
        // 开屏已移除（按钮不再挂在窗口上）时停止倒计时
        mainHandler.postDelayed(() -> {
            // A tick stops when the skip button has left the window while the activity is alive,
            // so a skipped or clicked splash ends its countdown; a finishing activity still
            // recurses once more so onDone runs.
            if (activity.isFinishing() || activity.isDestroyed() || skipBtn.getWindowToken() != null) {
                countdown(activity, skipBtn, secondsLeft - 1, onDone);
            }
        }, 1000);
    }

    /**
     * Puts the skip button below the status bar: top margin = status bar inset + 12 dp rounded.
     * Example: density 3.0 and an 80 px inset give 116 px. With no insets available, only the 12
     * dp is applied.
     */
    private void applyStatusBarInset(Activity activity, View skipBtn) {
        try {
            ViewGroup.LayoutParams lp = skipBtn.getLayoutParams();
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            int top = 0;
            if (insets != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    top = insets.getInsets(WindowInsets.Type.statusBars()).top;
                } else {
                    top = insets.getSystemWindowInsetTop();
                }
            }
            int extra = (int) (12 * activity.getResources().getDisplayMetrics().density + 0.5f);
            mlp.topMargin = top + extra;
            skipBtn.setLayoutParams(mlp);
        } catch (Exception ignored) {
            // 兜底：保留 XML 默认的 margin
        }
    }

    /**
     * Fills the image, badge, title and subtitle from the ad, hiding empty title or subtitle
     * views. A click on the click area, or on the root when the layout has none, records the
     * click, reports it, notifies the listener, then runs onCloseClick.
     */
    private void bindAdViews(Context context, View root, AdItem ad, Listener listener,
            Runnable onCloseClick) {
        ImageView image = root.findViewById(R.id.ad_image);
        TextView badge = root.findViewById(R.id.ad_badge);
        TextView title = root.findViewById(R.id.ad_title);
        TextView subtitle = root.findViewById(R.id.ad_subtitle);

        if (ad.imageUrl != null && !ad.imageUrl.isEmpty()) {
            Glide.with(context).load(ad.imageUrl).centerCrop().into(image);
        }
        if (badge != null) {
            // An empty badge falls back to the app's ad label string.
            badge.setText(ad.badge != null && !ad.badge.isEmpty() ? ad.badge : context.getString(R.string.ad_label));
        }
        if (title != null) {
            title.setText(ad.title);
            title.setVisibility(ad.title == null || ad.title.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (subtitle != null) {
            subtitle.setText(ad.subtitle);
            subtitle.setVisibility(ad.subtitle == null || ad.subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        }

        View clickArea = root.findViewById(R.id.ad_click_area);
        View target = clickArea != null ? clickArea : root;
        target.setOnClickListener(v -> {
            markClicked(context);
            report(ad.placement, ad.id, "click");
            if (listener != null) listener.onAdClick(ad);
            if (onCloseClick != null) onCloseClick.run();
        });
    }

    /**
     * The banner currently spliced into the layout; set by showBanner and cleared by
     * restoreBannerLayout.
     */
    private View bannerView;

    private void fetchConfig() {
        // Returns at once while a fetch is running, so repeated calls cannot start parallel
        // fetches.
        if (configUrl == null || configUrl.isEmpty() || fetching) return;
        // 瀑布流：有缓存就先用缓存立即放行，再后台拉最新（不阻塞展示）。
        if (placements.isEmpty() && prefs != null) {
            String cache = prefs.getString(KEY_CONFIG_CACHE, null);
            if (cache != null && !cache.isEmpty()) {
                // The cache is applied only when nothing is loaded yet, and with preload false, so
                // it is neither written back nor used to preload images.
                applyConfig(cache, false);
            }
        }
        fetching = true;
        reportUrl = buildReportUrl(configUrl);
        StringBuilder urlBuilder = new StringBuilder(configUrl);
        // Joins with '&' when configUrl already carries a query, otherwise with '?'.
        urlBuilder.append(configUrl.contains("?") ? '&' : '?').append("app=").append(appId);
        if (!userSegment.isEmpty()) urlBuilder.append("&seg=").append(userSegment);
        if (installId != null && !installId.isEmpty()) urlBuilder.append("&uid=").append(installId);
        if (appVersion != null && !appVersion.isEmpty()) urlBuilder.append("&av=").append(appVersion);
        urlBuilder.append("&pf=android");
        final String url = urlBuilder.toString();
        new Thread(() -> {
            String body = httpGet(url);
            // With no body, placements loaded from the cache stay in use. fetching is cleared
            // whatever the result, once a body is applied, so a deferred show sees its placements.
            if (body != null) applyConfig(body, true);
            fetching = false;
        }, "adpop-fetch").start();
    }

    /** 由 configUrl（.../api/app-ads/public/android）派生上报地址。 */
    private static String buildReportUrl(String cfgUrl) {
        // Example: ".../api/app-ads/public/android?x=1" becomes
        // ".../api/app-ads/event/public/android"; the query part is dropped.
        if (cfgUrl == null || cfgUrl.isEmpty()) return "";
        int q = cfgUrl.indexOf('?');
        String base = q >= 0 ? cfgUrl.substring(0, q) : cfgUrl;
        return base.replace("/api/app-ads", "/api/app-ads/event");
    }

    /**
     * A body that is not valid JSON throws before the map is touched, so the previous placements,
     * rollout and entry values stay in effect.
     */
    private void applyConfig(String body, boolean preload) {
        try {
            JSONObject root = new JSONObject(body);
            JSONObject placementsJson = root.optJSONObject("placements");
            ConcurrentHashMap<String, AdPlacement> next = new ConcurrentHashMap<>();
            if (placementsJson != null) {
                // Only the splash, interstitial and banner keys are read; any other entry is
                // ignored, and a listed key without a usable object simply has no placement.
                parsePlacement(next, AdPlacement.SPLASH, placementsJson.optJSONObject(AdPlacement.SPLASH));
                parsePlacement(next, AdPlacement.INTERSTITIAL, placementsJson.optJSONObject(AdPlacement.INTERSTITIAL));
                parsePlacement(next, AdPlacement.BANNER, placementsJson.optJSONObject(AdPlacement.BANNER));
            }
            // 配置就绪后整体替换
            placements.clear();
            placements.putAll(next);
            // A config without "rollout" resets to full rollout instead of keeping an earlier
            // value.
            rolloutPercent = root.has("rollout") ? root.optInt("rollout", 100) : 100;
            // 入口标签/角标（未下发 entry 时为 null）
            JSONObject entry = root.optJSONObject("entry");
            // A present "entry" without label or badge yields empty strings; no "entry" at all
            // yields null.
            entryLabel = entry != null ? entry.optString("label", "") : null;
            entryBadge = entry != null ? entry.optString("badge", "") : null;
            // Only a fetched body that parsed is cached, so a bad one keeps the last good config.
            if (preload && prefs != null) prefs.edit().putString(KEY_CONFIG_CACHE, body).apply();
            // 仅对刚拉取到的最新配置预热素材（缓存配置不预热）
            if (preload) preloadImages();
        } catch (Exception ignored) {
            // 配置解析失败时静默不展示广告，避免异常打断正经流程。
        }
    }

    /** 预热所有广告素材到磁盘缓存（仅下载，不解码进 ImageView）。fire-and-forget。 */
    private void preloadImages() {
        // The application context is used, so preloading does not depend on any activity's
        // lifecycle.
        Context ctx = appContext;
        if (ctx == null) return;
        for (AdPlacement p : placements.values()) {
            if (p.ad != null && p.ad.imageUrl != null && !p.ad.imageUrl.isEmpty()) {
                try {
                    Glide.with(ctx).load(p.ad.imageUrl).preload();
                } catch (Exception ignored) {
                    // 单图预热失败不影响其他，忽略即可
                }
            }
        }
    }

    /**
     * A placement without an "ad" object is skipped entirely. Missing fields default to disabled,
     * probability 1, a 24-hour interval, no daily cap, no delay, 4 seconds and bottom position.
     */
    private void parsePlacement(Map<String, AdPlacement> out, String key, JSONObject placementJson) {
        if (placementJson == null) return;
        JSONObject adJson = placementJson.optJSONObject("ad");
        if (adJson == null) return;
        AdItem ad = new AdItem(
                adJson.optString("id", ""),
                key,
                adJson.optString("badge", ""),
                adJson.optString("title", ""),
                adJson.optString("subtitle", ""),
                adJson.optString("image", ""),
                adJson.optString("landingUrl", ""));
        out.put(key, new AdPlacement(
                key,
                placementJson.optBoolean("enabled", false),
                placementJson.optDouble("probability", 1),
                placementJson.optLong("minIntervalHours", 24),
                placementJson.optInt("dailyCap", 0),
                placementJson.optLong("delayMs", 0),
                placementJson.optInt("durationSec", 4),
                placementJson.optString("position", AdPlacement.POSITION_BOTTOM),
                ad));
    }

    /**
     * Returns the body as UTF-8 text, or null on a status of 400 or above, a missing stream or any
     * exception; the loop stops when read returns 0 or -1.
     */
    private static String httpGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // An error status gives no config, whatever its body holds.
            if (code >= 400) return null;
            InputStream stream = conn.getInputStream();
            if (stream == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            stream.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Receives the clicked ad from the click handler set in bindAdViews; a null listener is
     * allowed there.
     */
    public interface Listener {
        void onAdClick(AdItem ad);
    }
}

/*
 * Checks the ad module against the test server's ad config and event log. The splash shows the
 * config's content, counts down and can be skipped, and it is not repeated within its interval. A
 * click opens the landing page, marks the user as engaged and brings the theater entry into the
 * Mine panel. A failed config fetch leaves the config in use unchanged. Rollout, enabled,
 * probability and daily cap each gate the interstitial. Config changes are applied by calling
 * AdSdk.init repeatedly inside await, because init starts no fetch while the last one still runs.
 */
package com.example.lingo.adpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lingo.PlotwithWebViewActivity;
import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.main.MainActivity;
import com.example.lingo.mine.MineActivity;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ServerTest {
    /**
     * The splash counts as present exactly when its skip button is in the view tree; AdBannerTest
     * uses this too.
     */
    static View splash(MainActivity main) {
        return main.findViewById(R.id.ad_skip);
    }

    /**
     * Counts server log lines that start with "AD " and hold the event name in compact JSON form;
     * for example, events("skip") matches lines containing "event":"skip".
     */
    private static long events(String event) {
        return server.log.stream().filter(l -> l.startsWith("AD ") && l.contains("\"event\":\"" + event + "\"")).count();
    }

    private static MainActivity startWithSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("splash", () -> splash(main) != null);
        return main;
    }

    @Test
    public void splashShowsCountsDownSkipsAndIsNotShownAgainWithinItsInterval() {
        MainActivity main = startWithSplash();
        assertEquals("短剧上新", ((TextView) main.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("广告", ((TextView) main.findViewById(R.id.ad_badge)).getText().toString());
        TextView skip = (TextView) splash(main);
        // The skip button turns visible only after a delay, so its text is checked once it shows.
        await("skip button", () -> skip.getVisibility() == View.VISIBLE);
        assertTrue(skip.getText().toString().startsWith("跳过 "));
        skip.performClick();
        assertNull(splash(main));
        // At least one impression is accepted, but exactly one skip, because the skip was tapped
        // once.
        await("events", () -> events("impression") >= 1 && events("skip") == 1);

        // A second screen opened right away must get no splash within 1.5 seconds, because the
        // splash interval has not passed.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1500;
        await("a while", () -> System.currentTimeMillis() > end);
        assertNull(splash(again));
    }

    @Test
    public void aClickOpensTheLandingPageAndTheMinePanelThenOffersTheTheater() {
        MainActivity main = startWithSplash();
        assertFalse(AdSdk.hasUserEngaged(main));
        main.findViewById(R.id.ad_click_area).performClick();
        // The click starts the web view activity with the config's landing URL as EXTRA_URL.
        Intent landing = shadowOf(main).getNextStartedActivity();
        assertEquals(PlotwithWebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("https://lingo.example/theater", landing.getStringExtra(PlotwithWebViewActivity.EXTRA_URL));
        await("click event", () -> events("click") == 1);
        // After the click, hasUserEngaged turns from false to true, and this gates the theater
        // entry in the Mine panel below.
        assertTrue(AdSdk.hasUserEngaged(main));

        MineActivity panel = Robolectric.buildActivity(MineActivity.class).setup().get();
        ListView list = panel.findViewById(R.id.mine_listView);
        // Row 6 of the Mine list is the entry whose label and badge come from the config's entry
        // section.
        View entry = list.getAdapter().getView(6, null, list);
        assertEquals("短剧", ((TextView) entry.findViewById(R.id.mine_listView_item_title)).getText().toString());
        assertEquals("新", ((TextView) entry.findViewById(R.id.mine_item_badge)).getText().toString());
        list.performItemClick(entry, 6, 6);
        Intent theater = shadowOf(panel).getNextStartedActivity();
        PlotwithWebViewActivity page = Robolectric.buildActivity(PlotwithWebViewActivity.class, theater).setup().get();
        WebView web = page.findViewById(R.id.plotwith_webview);
        // The theater page opened from the panel loads from the test server's own origin.
        assertEquals(server.origin() + "/theater", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anErrorAnswerFromTheConfigServerKeepsTheConfigInUse() {
        startWithSplash();
        // Each poll calls init again until the server logs the request to the path that does not
        // exist, so the failing fetch is known to have run.
        await("the failed fetch", () -> { // init starts no fetch while the last one still runs
            AdSdk.get().init(RuntimeEnvironment.getApplication(), server.origin() + "/api/app-ads/public/none", "com.example.lingo");
            return server.log.contains("GET /api/app-ads/public/none");
        });
        long later = System.currentTimeMillis() + 1000;
        await("a while", () -> System.currentTimeMillis() > later);
        // After a second, the interstitial is still ready and the entry label is still the seed's,
        // so the error reply replaced nothing.
        assertTrue(AdSdk.get().isPlacementReady("interstitial"));
        assertEquals("短剧", AdSdk.get().getEntryLabel());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void displayRulesRolloutEnabledProbabilityAndDailyCap() {
        MainActivity main = startWithSplash();
        assertFalse(AdSdk.get().showInterstitial(main, null)); // not over the splash
        ((TextView) splash(main)).performClick();
        // The config maps are changed in place, and the next fetch serves the changes.
        Map<String, Object> config = server.adsConfig();
        Map<String, Object> entry = (Map<String, Object>) config.get("entry");
        Map<String, Object> interstitial = (Map<String, Object>) ((Map<String, Object>) config.get("placements")).get("interstitial");
        String url = server.origin() + "/api/app-ads/public/android";
        // Each refetch sets a new entry label, and seeing that label from getEntryLabel proves the
        // rest of the changed config has been applied too.
        Consumer<String> refetch = label -> { // the entry's new label tells that the new config is applied
            entry.put("label", label);
            await("config " + label, () -> { // init starts no fetch while the last one still runs
                AdSdk.get().init(RuntimeEnvironment.getApplication(), url, "com.example.lingo");
                return label.equals(AdSdk.get().getEntryLabel());
            });
        };

        // Rollout 0 keeps the interstitial off for everyone.
        config.put("rollout", 0.0);
        refetch.accept("rollout 0");
        assertFalse(AdSdk.get().showInterstitial(main, null));
        config.put("rollout", 100.0);
        interstitial.put("enabled", false);
        refetch.accept("disabled");
        assertFalse(AdSdk.get().showInterstitial(main, null));
        interstitial.put("enabled", true);
        // With enabled back on, probability 0 still blocks every roll.
        interstitial.put("probability", 0.0);
        refetch.accept("probability 0");
        assertFalse(AdSdk.get().showInterstitial(main, null));
        interstitial.put("probability", 1.0);
        // With probability 1 and a daily cap of 1, the first call shows a dialog and the second is
        // refused for the rest of the day.
        interstitial.put("dailyCap", 1.0);
        refetch.accept("短剧"); // the seed's label again
        assertTrue(AdSdk.get().showInterstitial(main, null));
        await("shown", () -> ShadowDialog.getLatestDialog() != null);
        assertFalse(AdSdk.get().showInterstitial(main, null)); // the day's cap
    }
}

/*
 * Drives the main screen through the ad module's placements in the order they come. The splash
 * must appear and then count down before the banner is attached below the main content. Closing
 * the banner makes the main content a direct child of the content frame again. A return from the
 * background then brings an interstitial, except while the ad SDK is marked busy. The second test
 * destroys screens during the splash and while a banner is open, then checks that a later screen
 * still gets a banner of its own.
 */
package com.example.lingo.adpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
/** In a JVM of its own: the ad module keeps its banner for the app's life. */
public class AdBannerTest extends ServerTest {
    @Test
    public void bannerFollowsTheSplashInterstitialGreetsAReturnNeitherWhileBusy() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waiting first for the splash and then for its removal proves it was really shown;
        // waiting for null alone would pass before the splash ever appeared.
        await("splash", () -> AdsTest.splash(main) != null);
        await("splash counted down", () -> AdsTest.splash(main) == null);
        await("banner", () -> main.findViewById(R.id.ad_close) != null);
        // The banner sits in a wrapper that now holds the main content, and index 1 is the slot
        // below it.
        ViewGroup wrapper = (ViewGroup) main.findViewById(R.id.main).getParent();
        assertTrue(wrapper.getChildAt(1) instanceof AdBannerView); // at the bottom
        // A separate instance lets bind be checked without disturbing the banner on screen.
        AdBannerView banner = new AdBannerView(main); // a banner bound again
        ImageView image = banner.findViewById(R.id.ad_image);
        File picture = new File(main.getCacheDir(), "ad.png");
        // A 40 by 40 PNG in the cache dir gives the item a file URI that the view can load.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The sixth argument is the picture URI, and it loads asynchronously, so the drawable is
        // awaited rather than asserted.
        banner.bind(new AdItem("bn2", "banner", "", "有图", "", Uri.fromFile(picture).toString(), ""), null, null);
        await("picture", () -> image.getDrawable() != null);
        // Binding an item with an empty picture must clear the previous drawable, or a rebound
        // banner would keep showing the old image.
        banner.bind(new AdItem("bn3", "banner", "", "无图", "", "", ""), null, null); // without a picture
        assertNull(image.getDrawable());
        main.findViewById(R.id.ad_close).performClick();
        assertNull(main.findViewById(R.id.ad_close));
        // With the banner closed the wrapper is gone, so main's parent is the content frame again.
        assertTrue(main.findViewById(R.id.main).getParent() == main.findViewById(android.R.id.content));

        // A full pause to resume cycle counts as a return from the background, which is when the
        // interstitial is offered.
        controller.pause().stop().restart().start().resume();
        await("interstitial", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertEquals("热门短剧", ((TextView) interstitial.findViewById(R.id.ad_title)).getText().toString());
        interstitial.findViewById(R.id.ad_close).performClick();
        assertFalse(interstitial.isShowing());

        // Busy is set on the shared singleton, so the return below must not raise a new dialog.
        AdSdk.get().setBusy(true); // as while recording
        controller.pause().stop().restart().start().resume();
        long later = System.currentTimeMillis() + 1000;
        await("a while", () -> System.currentTimeMillis() > later);
        // After a second, the latest dialog is still the closed one from before, so no new
        // interstitial was shown.
        assertTrue(ShadowDialog.getLatestDialog() == interstitial);
        // AdSdk.get() outlives the test, so busy is cleared to keep it from leaking into later
        // tests.
        AdSdk.get().setBusy(false);
    }

    @Test
    public void aSplashOrABannerLeftInAClosedScreenDoesNotHoldTheNextOne() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        await("splash", () -> AdsTest.splash(first.get()) != null);
        // Destroyed while its splash is still on screen.
        first.pause().stop().destroy(); // left while the splash shows
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        await("banner", () -> second.get().findViewById(R.id.ad_close) != null);
        second.pause().stop().destroy(); // left with its banner open
        // If the earlier screens still held the splash or banner, this screen would never get its
        // banner and the await below would not end.
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("a banner of its own", () -> third.findViewById(R.id.ad_close) != null);
        third.findViewById(R.id.ad_close).performClick(); // the module keeps its banner: none for the next test
    }

}

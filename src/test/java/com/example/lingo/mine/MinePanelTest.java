/*
 * Tests the account panel: the header for an anonymous user and its refresh after the server's
 * free time changes, the settings switches that are stored and posted on EventBus, the floating
 * switch's overlay-permission prompt, sharing, the about page and the update check. The static
 * helpers open, text and tapRow and the row constants are shared by the other panel tests in this
 * package. Every test waits in signedIn until the anonymous sign-in has loaded UserExtraInfo,
 * because the header and the server records it reads depend on it.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.user.User;
import com.example.lingo.utils.StorageHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinePanelTest extends ServerTest {
    /**
     * Positions of these rows in the panel list, for tapRow; they must follow the list's order.
     */
    static final int SHARE = 6, ABOUT = 8, CHECK_UPDATE = 9;

    /**
     * A copy-on-write list, so events added from whichever thread posts them can be read safely by
     * the test thread.
     */
    private final List<SwitchEvent> switches = new CopyOnWriteArrayList<>();

    /**
     * Receives events only while this test instance is registered, which only the switch test
     * does.
     */
    @Subscribe
    public void on(SwitchEvent event) {
        switches.add(event);
    }

    @Before
    public void signedIn() {
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are ready
     * to read.
     */
    static MineActivity open() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    static String text(MineActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getView with a null convertView inflates a fresh row; the position is passed as both
     * position and id.
     */
    static void tapRow(MineActivity activity, int position) {
        ListView list = activity.findViewById(R.id.mine_listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void panelShowsTheAccountFollowsItsChangesAndSlidesOut() {
        MineActivity activity = open();
        assertEquals("匿名用户", text(activity, R.id.mine_usr_name));
        // 120 seconds of free time, the first-start value, is shown as 2.0 minutes; after the
        // server's 30.0 the subtitle switches to seconds.
        assertEquals("剩余2.0分钟试用时间", text(activity, R.id.mine_usr_subTitle));
        assertEquals("登录/注册", text(activity, R.id.mine_usr_login));

        server.records("UserExtraInfo").get(0).put("freeTime", 30.0);
        User.getInstance().fetchUserInfo();
        await("refresh", () -> text(activity, R.id.mine_usr_subTitle).equals("剩余 30 秒试用时间"));

        activity.findViewById(R.id.left_transparent_area).performClick();
        await("slide out", activity::isFinishing);
    }

    @Test
    public void switchesAreStoredAndPostedTheFloatingOneAsksForThePermission() {
        EventBus.getDefault().register(this);
        MineActivity activity = open();
        ListView list = activity.findViewById(R.id.mine_listView);
        // Row 1 holds the text-translate switch; setChecked runs its listener at once, since the
        // checks below follow without waiting.
        SwitchCompat text = list.getAdapter().getView(1, null, list).findViewById(R.id.mine_list_switchButton);
        text.setChecked(false);
        // The default passed is true, so reading false proves the switch stored false.
        assertFalse(StorageHelper.getStorageTrendsTypeBool(MineListItem.TEXT_TRANSLATE_KEY, true));
        assertEquals(SwitchEvent.Type.TEXT_TRANSLATE, switches.get(0).type);
        assertFalse(switches.get(0).value);

        SwitchCompat floating = list.getAdapter().getView(4, null, list).findViewById(R.id.mine_list_switchButton);
        floating.setChecked(true); // no overlay permission: asked, refused, stays off
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.need_float_permission_detail), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Refusing unchecks the switch asynchronously, so it is awaited.
        await("refused", () -> !floating.isChecked());
        // A default of true again, so false proves the refusal was stored.
        assertFalse(StorageHelper.getStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, true));

        // With the overlay permission granted, checking the switch goes through with no prompt.
        ShadowSettings.setCanDrawOverlays(true);
        floating.setChecked(true);
        assertTrue(StorageHelper.getStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false));
        // The last event is read because the refusal above may already have posted events for this
        // switch.
        SwitchEvent last = switches.get(switches.size() - 1);
        assertEquals(SwitchEvent.Type.FLOATING_ENABLED, last.type);
        assertTrue(last.value);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void shareOpensTheChooserWithTheServersLink() {
        MineActivity activity = open();
        tapRow(activity, SHARE);
        await("chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, which holds the link from the
        // server.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://lingo.example/share", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndCheckUpdateComparesWithTheServer() {
        MineActivity activity = open();
        tapRow(activity, ABOUT);
        // The about page intent is built by hand, as Robolectric does not launch it.
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutUsActivity page = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("Lingo 1.0.0", ((TextView) page.findViewById(R.id.setting_aboutUs_version)).getText().toString());

        tapRow(activity, CHECK_UPDATE);
        // The update check is a server round trip, so its toast is awaited.
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // Raising the server's version to 1.2.0, above the app's 1.0.0, makes the same tap offer
        // an update.
        server.records("AppVersion").get(0).put("version", "1.2.0");
        tapRow(activity, CHECK_UPDATE);
        await("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.2.0", shadowOf(offer).getTitle().toString());
        assertEquals("立即更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A visible negative button lets the user dismiss the update offer.
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}

/*
 * Tests the floating translation window that MainService keeps over other apps. Turning on the
 * Mine panel switch starts the service, which posts a foreground notification and adds exactly one
 * overlay window. Sentences translated on the main screen then appear in that window. A tap
 * toggles the close button and a drag moves the window by the pointer's travel. Closing stops the
 * service and clears the stored switch. The second test checks that the main screen restarts the
 * service only when the switch is stored on and overlay drawing is allowed.
 */
package com.example.lingo.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.main.MainActivity;
import com.example.lingo.mine.MineActivity;
import com.example.lingo.mine.MineListItem;
import com.example.lingo.user.User;
import com.example.lingo.utils.StorageHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openMain() {
        // The main screen is built only after sign-in has filled the user's extra info.
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The floating windows over the screen. */
    private List<View> windows() {
        // Reads every view added to the window manager through its Robolectric shadow, keeping
        // only those that contain floating_root, so dialogs and other windows are not counted.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews().stream()
                .filter(v -> v.findViewById(R.id.floating_root) != null).collect(java.util.stream.Collectors.toList());
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // The down and event times are both 0 and meta state is 0, which is enough for the
        // window's touch handler.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theMinePanelSwitchStartsTheWindowWhichShowsEachSentenceAndClosesItself() {
        MainActivity main = openMain();
        ShadowSettings.setCanDrawOverlays(true);
        MineActivity panel = Robolectric.buildActivity(MineActivity.class).setup().get();
        ListView list = panel.findViewById(R.id.mine_listView);
        ((SwitchCompat) list.getAdapter().getView(4, null, list).findViewById(R.id.mine_list_switchButton)).setChecked(true);
        // The switch's listener starts the service; the test takes the intent from the shadow
        // application and runs the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        assertEquals("Lingo 翻译服务运行中", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentTitle());
        assertEquals(1, windows().size());
        View window = windows().get(0);

        // a sentence of the main screen appears in the window as it is translated
        main.findViewById(R.id.main_bottom_record_layout).findViewById(R.id.record_side_edit).performClick();
        android.app.AlertDialog edit = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) edit.findViewById(R.id.et_content)).setText("你好");
        edit.findViewById(R.id.btn_confirm).performClick();
        // The test server's English translation of the typed text comes back as the text prefixed
        // with "[en] ", and the window shows the original as the speaker line.
        await("in the window", () -> "[en] 你好".equals(text(window, R.id.floating_tv_speakcontent)));
        assertEquals("你好", text(window, R.id.floating_tv_speakername));

        // a tap shows the close button, a drag moves the window
        View root = window.findViewById(R.id.floating_root);
        View close = window.findViewById(R.id.float_close);
        // A down and an up at the same point is a tap, and a tap flips the close button's
        // visibility.
        int shown = close.getVisibility();
        touch(root, MotionEvent.ACTION_DOWN, 10, 10);
        touch(root, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(close.getVisibility() != shown);
        // The drag goes from x 10 to 110, so the window's x must grow by exactly 100; the y travel
        // of 50 is not checked.
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;
        touch(root, MotionEvent.ACTION_DOWN, 10, 10);
        touch(root, MotionEvent.ACTION_MOVE, 110, 60);
        touch(root, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(x + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).x);

        // its close button stops the service, and the main screen hears of it
        close.performClick();
        // The close button asks for the service to stop, and destroy then runs its teardown, which
        // removes the window.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(windows().isEmpty());
        // The default of true means a missing key would fail the check, so only a stored false
        // passes.
        await("closed", () -> !StorageHelper.getStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, true));
    }

    @Test
    public void theMainScreenBringsTheWindowBackOnlyWhenOnAndAllowed() {
        // Each openMain builds a new main screen, and getNextStartedService consumes the queue, so
        // each check sees only the start caused by that screen.
        StorageHelper.saveStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, true);
        ShadowSettings.setCanDrawOverlays(false);
        openMain();
        // The switch is on but overlay drawing is refused, so nothing is started.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        openMain();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        StorageHelper.saveStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false);
        openMain();
        // With the switch stored off, no service is started even though overlays are allowed.
        assertFalse(shadowOf(app).getNextStartedService() != null);
    }
}

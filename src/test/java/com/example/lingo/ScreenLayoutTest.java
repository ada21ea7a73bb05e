/*
 * Walks through the app's main screens on a 360x640 dp mdpi screen in Chinese and checks their
 * visible controls. Each control must have a size, lie fully on screen, and not overlap any
 * control outside its own line of ancestors. The test follows the app's real sequence against the
 * server that ServerTest starts: sign-in, skipping the splash, the welcome row, then the mine
 * panel, the login dialog, and the charge and feedback screens. Each screen is checked only after
 * its layout has settled.
 */
package com.example.lingo;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.example.lingo.main.MainActivity;
import com.example.lingo.mine.ChargeActivity;
import com.example.lingo.mine.ContactUsActivity;
import com.example.lingo.mine.LoginFragment;
import com.example.lingo.mine.MineActivity;
import com.example.lingo.user.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone-sized screen each control that a person sees lies inside it, with a size, over no other. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-mdpi")
public class ScreenLayoutTest extends ServerTest {
    /**
     * Collects shown views that take clicks or text input, depth first. A clickable parent and its
     * clickable children are both collected. The children of AdapterViews are not searched, while
     * RecyclerView rows are, because a RecyclerView is not an AdapterView.
     */
    private static void collect(View view, List<View> controls) {
        if (!view.isShown()) return;
        if (view.isClickable() || view instanceof android.widget.EditText) controls.add(view);
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), controls);
        }
    }

    /**
     * True when outer is inner itself or one of its ancestors. The walk follows parents until the
     * parent is no longer a View, which happens at the view root.
     */
    private static boolean within(View inner, View outer) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) return true;
        }
        return false;
    }

    /** Controls that float over the list by design are left out: the clear-screen button. */
    private static void assertPlaced(String screen, View root) {
        List<View> controls = new ArrayList<>();
        collect(root, controls);
        controls.removeIf(v -> v.getId() == R.id.btn_clear_screen);
        List<Rect> places = new ArrayList<>();
        for (View control : controls) {
            Rect place = new Rect();
            int[] at = new int[2];
            // At mdpi one dp is one pixel, so these screen coordinates compare directly with the
            // 360x640 bounds below.
            control.getLocationOnScreen(at);
            place.set(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
            // Controls without an id are named after android.R.id.content, so failures for them
            // all read "content".
            String name = screen + " " + control.getResources().getResourceEntryName(control.getId() > 0 ? control.getId() : android.R.id.content);
            assertTrue(name + " has no size", !place.isEmpty());
            // Touching the edge is allowed: (0,600)-(360,640) passes, while (0,600)-(360,641)
            // fails.
            assertTrue(name + " leaves the screen " + place, new Rect(0, 0, 360, 640).contains(place));
            places.add(place);
        }
        for (int i = 0; i < controls.size(); i++) {
            for (int j = i + 1; j < controls.size(); j++) {
                // Nested controls, such as a clickable row and its button, may overlap, so only
                // unrelated pairs are checked. Rect.intersects counts a shared edge as no overlap,
                // so (0,0,100,50) and (0,50,100,100) pass.
                if (!within(controls.get(i), controls.get(j)) && !within(controls.get(j), controls.get(i))) {
                    assertTrue(screen + ": " + places.get(i) + " over " + places.get(j), !Rect.intersects(places.get(i), places.get(j)));
                }
            }
        }
    }

    /**
     * Runs the main looper until the window has no layout pass pending, so sizes and positions are
     * final.
     */
    private static View laidOut(Window window) {
        View root = window.getDecorView();
        await("laid out", () -> !root.isLayoutRequested());
        return root;
    }

    @Test
    public void eachScreenPlacesItsControlsApart() {
        // Waits until the user's extra info is filled before any screen opens.
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the skip control to exist, then presses it instead of waiting for the splash
        // to end.
        await("splash", () -> main.findViewById(R.id.ad_skip) != null);
        main.findViewById(R.id.ad_skip).performClick();
        // The chat list must show at least one row before the main screen is checked.
        await("welcome", () -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rc_chatlist)).getChildCount() > 0);
        assertPlaced("main", laidOut(main.getWindow()));

        MineActivity panel = Robolectric.buildActivity(MineActivity.class).setup().get();
        // While the panel slides in it lies partly off screen and would fail the bounds check, so
        // the test waits until its translation reaches 0.
        await("slid in", () -> panel.findViewById(R.id.right_panel).getTranslationX() == 0);
        assertPlaced("mine", laidOut(panel.getWindow()));
        LoginFragment.show(panel.getSupportFragmentManager());
        await("login", () -> panel.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        // The login dialog has its own window, so it is checked from that window's decor view
        // rather than from the activity's.
        assertPlaced("login", laidOut(((DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("LoginFragment")).getDialog().getWindow()));
        // Charge and feedback are each built as a new activity and checked on their own.
        assertPlaced("charge", laidOut(Robolectric.buildActivity(ChargeActivity.class).setup().get().getWindow()));
        assertPlaced("feedback", laidOut(Robolectric.buildActivity(ContactUsActivity.class).setup().get().getWindow()));
    }
}

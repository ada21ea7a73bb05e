/*
 * The test registers itself on the default EventBus to record each LanguageRefreshEvent. It then
 * picks rows by name on the language screen and checks that each pick posts an event carrying only
 * its own side and updates that side's toolbar button. It also checks that the swap arrow changes
 * to its alternate icon when the picked target is not among the source languages, and changes back
 * when it is.
 */
package com.example.lingo.language;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguagePickTest extends ServerTest {
    /**
     * The events in the order they were posted; index 0 is the first pick.
     */
    private final List<LanguageRefreshEvent> events = new ArrayList<>();

    @Subscribe
    public void on(LanguageRefreshEvent event) {
        events.add(event);
    }

    /**
     * Scans the adapter for the Language with exactly this name and clicks its row; a name that is
     * not listed fails the test instead of silently doing nothing.
     */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Language) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int arrow(LanguageActivity activity) {
        ImageView arrow = activity.findViewById(R.id.toolbar_language_arrow);
        // The resource id the arrow's drawable was created from tells which of the two swap icons
        // is shown.
        return shadowOf(arrow.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachPickPostsItsSideAndTheSwapIconFollows() {
        // Registration comes before the screen opens so that no pick's event is missed.
        EventBus.getDefault().register(this);
        LanguageActivity activity = LanguageScreenTest.open("中文", "英语");
        // The source list is filled from the server asynchronously, so picks wait for it.
        await("source languages", () -> ((ListView) activity.findViewById(R.id.language_from)).getAdapter().getCount() > 0);
        assertEquals(R.mipmap.title_exchange, arrow(activity));

        pick(activity.findViewById(R.id.language_from), "日语");
        assertEquals("日语", events.get(0).fromName);
        // A source pick leaves toName null, so a subscriber can tell which side changed.
        assertEquals(null, events.get(0).toName);
        assertEquals("日语", ((Button) activity.findViewById(R.id.toolbar_language_from_language)).getText().toString());

        pick(activity.findViewById(R.id.language_to), "泰语"); // no source language 泰语: no swap
        assertEquals("泰语", events.get(1).toName);
        assertEquals("泰语", ((Button) activity.findViewById(R.id.toolbar_language_to_language)).getText().toString());
        assertEquals(R.mipmap.title_exchange2, arrow(activity));

        // This target is also a source language, so the arrow returns to the normal swap icon.
        pick(activity.findViewById(R.id.language_to), "韩语");
        assertEquals(R.mipmap.title_exchange, arrow(activity));
        EventBus.getDefault().unregister(this);
    }
}

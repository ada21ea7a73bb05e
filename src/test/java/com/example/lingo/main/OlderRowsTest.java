/*
 * Checks that the main screen first shows only part of a stored conversation and loads the older
 * rows once the list is dragged down past its top. storeEarlierSessions writes two sessions
 * straight to the database before the activity starts. Each session is a header plus 60 sentences.
 * The test waits for sign-in and the first page, fakes a drag, then waits until all 122 rows are
 * present and checks that no row id repeats.
 */
package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.user.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlderRowsTest extends ServerTest {
    /** Two earlier sessions of 60 sentences each, as the main screen stores them. */
    private static void storeEarlierSessions() throws Exception {
        // The inserts run on their own thread and join blocks until every row is written, so the
        // activity reads a complete database.
        Thread store = new Thread(() -> {
            ChatItemDao dao = ChatItemDatabase.getInstance(RuntimeEnvironment.getApplication()).chatItemDao();
            for (int session = 0; session < 2; session++) {
                ChatItem header = new ChatItem();
                // Type 1 is a header row, which texts in VoiceConversationTest prints as "#".
                header.type = 1;
                // Only the day differs between the two header times, so session 0's header is the
                // older one and must come first.
                header.speakTime = "2026-12-0" + (session + 1) + "  10:00:00";
                dao.insert(header);
                for (int i = 0; i < 60; i++) {
                    ChatItem row = new ChatItem("s" + session + "-" + i, "t" + session + "-" + i);
                    row.colorId = 1;
                    dao.insert(row);
                }
            }
        });
        store.start();
        store.join();
    }

    @Test
    public void scrollingBackToTheTopLoadsOlderRowsOnce() throws Exception {
        storeEarlierSessions();
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("rows", () -> !VoiceConversationTest.rows(main).isEmpty());
        int shown = VoiceConversationTest.rows(main).size();
        // 122 is 2 sessions times (1 header + 60 sentences), so a smaller count means the older
        // part has not been loaded yet.
        assertTrue(shown < 122);

        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        list.scrollToPosition(0);
        layOut(list);
        // The finger goes down at y 500 and moves to 900 over 60 ms, dragging the list down while
        // it already sits at position 0, which asks for older rows.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 500, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 500, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 500, 900, 0));
        await("older rows", () -> VoiceConversationTest.rows(main).size() == 122);

        List<ChatItem> rows = VoiceConversationTest.rows(main);
        Set<Integer> ids = new HashSet<>();
        for (ChatItem row : rows) {
            // add returns false for an id already seen, so an older page appended twice fails
            // here.
            assertTrue(ids.add(row.getId()));
        }
        assertEquals("2026-12-01  10:00:00", rows.get(0).speakTime); // the oldest first
        assertEquals("s0-0", rows.get(1).speakerName);
    }
}

/*
 * Tests how the left and right record buttons hand the microphone over. recordIcon reads which
 * drawable resource a side's record button shows: the pause icon while that side records, the
 * record icon while it is idle. The first test switches from left to right and then stops. The
 * second switches while a session end from the speech client's thread is still queued on the main
 * thread.
 */
package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.main.nui.SpeechTranscriber;

import com.alibaba.idst.nui.Constants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideSwitchTest extends ServerTest {
    /**
     * shadowOf reports the resource id the drawable was created from, so icons compare as plain
     * ints.
     */
    private static int recordIcon(MainActivity activity, int sideId) {
        android.widget.ImageButton button = activity.findViewById(sideId).findViewById(R.id.record_side_record_btn);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingTheOtherSideWhileRecordingSwitchesSides() {
        MainActivity main = VoiceConversationTest.recording("").get();
        await("left records", () -> recordIcon(main, R.id.main_bottom_record_layout) == R.drawable.ic_record_pause);

        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout2);
        await("right records", () -> main.isSideRecording(RecordTapHelper.SIDE_RIGHT)
                && recordIcon(main, R.id.main_bottom_record_layout2) == R.drawable.ic_record_pause);
        // Once the right side records, the left button must be back to the idle icon.
        assertEquals(R.drawable.ic_record_record, recordIcon(main, R.id.main_bottom_record_layout));
        List<ChatItem> rows = VoiceConversationTest.rows(main);
        assertEquals(2, (int) rows.get(rows.size() - 1).colorId); // the right side's session header

        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout2);
        await("stopped", () -> !main.isSideRecording(RecordTapHelper.SIDE_RIGHT)
                && recordIcon(main, R.id.main_bottom_record_layout2) == R.drawable.ic_record_record);
    }

    @Test
    public void aSwitchStillHappensWhenTheSessionsEndIsAlreadyQueued() throws Exception {
        MainActivity main = VoiceConversationTest.recording("").get();
        // The error event arrives from a separate thread, as the speech client delivers it, and
        // join waits until that callback returns.
        Thread client = new Thread(() -> SpeechTranscriber.INSTANCE.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, 240010, 0, null, null));
        client.start();
        client.join(); // the session's end waits in the main thread's queue
        // The tap is handled before the queued end runs, and the right side must still start
        // recording.
        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout2);
        await("right records", () -> main.isSideRecording(RecordTapHelper.SIDE_RIGHT));
    }
}

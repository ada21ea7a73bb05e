package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.user.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideSwitchTest extends ServerTest {
    private static int recordIcon(MainActivity activity, int sideId) {
        android.widget.ImageButton button = activity.findViewById(sideId).findViewById(R.id.record_side_record_btn);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingTheOtherSideWhileRecordingSwitchesSides() {
        System.setProperty("lingo.nui.utterances", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("stored rows", () -> !VoiceConversationTest.rows(main).isEmpty()); // they replace the list when they come
        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout);
        await("left records", () -> main.isSideRecording(RecordTapHelper.SIDE_LEFT)
                && recordIcon(main, R.id.main_bottom_record_layout) == R.drawable.ic_record_pause);

        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout2);
        await("right records", () -> main.isSideRecording(RecordTapHelper.SIDE_RIGHT)
                && recordIcon(main, R.id.main_bottom_record_layout2) == R.drawable.ic_record_pause);
        assertEquals(R.drawable.ic_record_record, recordIcon(main, R.id.main_bottom_record_layout));
        List<ChatItem> rows = VoiceConversationTest.rows(main);
        assertEquals(2, (int) rows.get(rows.size() - 1).colorId); // the right side's session header

        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout2);
        await("stopped", () -> !main.isSideRecording(RecordTapHelper.SIDE_RIGHT)
                && recordIcon(main, R.id.main_bottom_record_layout2) == R.drawable.ic_record_record);
    }
}

/*
 * Exercises a full voice conversation on the main screen against scripted speech results and the
 * test server. rows snapshots the list adapter's items, and texts flattens them into one string so
 * a whole conversation compares at once. tapRecord clicks a side's record button. recording opens
 * the screen with the microphone already granted and starts a left-side session. The tests cover
 * the permission ask, translation, WAV saving, playback highlighting, a restart, charging free
 * time, microphone errors and errors raised from the client's thread.
 */
package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.main.nui.SpeechTranscriber;
import com.example.lingo.user.User;

import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceConversationTest extends ServerTest {
    static List<ChatItem> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rc_chatlist);
        // Copying mDatas into a new ArrayList gives a snapshot that later adapter changes do not
        // alter while a test walks it.
        return new ArrayList<>(((ChatListAdapter) list.getAdapter()).mDatas);
    }

    static String texts(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        for (ChatItem row : rows(activity)) {
            // A header then the sentence 你好 appends "#|你好=[en] 你好|", so endsWith checks the newest
            // rows in order.
            out.append(row.type == 1 ? "#" : row.speakerName + "=" + row.speakContent).append('|');
        }
        return out.toString();
    }

    static void tapRecord(MainActivity activity, int sideId) {
        activity.findViewById(sideId).findViewById(R.id.record_side_record_btn).performClick();
    }

    @Test
    public void aSessionRecordsTranslatesSavesItsWavAndSurvivesARestart() throws Exception {
        // "|" splits the script into two utterances, and each becomes one sentence row.
        System.setProperty("lingo.nui.utterances", "你好|今天天气很好");
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With nothing stored the list holds only a welcome row at index 0. The session then adds
        // its header at 1 and its sentences at 2 and 3.
        await("welcome", () -> rows(main).size() == 1);

        // the microphone is asked for first
        tapRecord(main, R.id.main_bottom_record_layout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.allow_mic_detail), shadowOf(ask).getMessage().toString());
        // Accepting the explanation dialog leads to the system permission request, which the next
        // lines check.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is set on the app and then delivered with request code 1 and
        // PERMISSION_GRANTED, which lets the session start.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        await("two translated sentences", () -> texts(main).endsWith("|#|你好=[en] 你好|今天天气很好=[en] 今天天气很好|"));
        ChatItem first = rows(main).get(2);
        assertEquals(1, (int) first.colorId);
        // Each of the two characters of the first sentence gets its own timing, and word 1 may not
        // start before word 0 ends.
        assertEquals(2, first.getWords().size());
        assertTrue(first.getWords().get(1).startTime >= first.getWords().get(0).endTime);

        Thread.sleep(2100); // talk on a while
        tapRecord(main, R.id.main_bottom_record_layout); // stop
        // Stopping writes the session's audio and stores its path on the last sentence row, index
        // 3.
        await("saved audio", () -> rows(main).get(3).audioFilePath != null);
        File wav = new File(rows(main).get(3).audioFilePath);
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(wav)) {
            assertEquals(4, in.read(header));
        }
        assertEquals("RIFF", new String(header, "US-ASCII"));
        // A canonical PCM WAV header is 44 bytes, so a longer file holds samples.
        assertTrue(wav.length() > 44);
        assertTrue(User.getInstance().freeTime <= 118); // the session's seconds are spent

        // the row's name plays its recording, each word highlighted in turn
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(wav.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        // The media info registered above gives Robolectric's player a 4000 ms duration with no
        // prepare delay for this WAV. The list is then laid out so row 3 has a view holder to
        // click.
        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        layOut(list);
        android.view.View sentence = list.findViewHolderForAdapterPosition(3).itemView;
        sentence.findViewById(R.id.rc_gif_name).performClick();
        android.widget.TextView name = sentence.findViewById(R.id.rc_tv_speakername);
        // Exactly one background span means a single word is highlighted at a time while the
        // recording plays.
        await("highlight", () -> name.getText() instanceof android.text.Spanned && ((android.text.Spanned) name.getText())
                .getSpans(0, name.length(), android.text.style.BackgroundColorSpan.class).length == 1);

        // The activity is torn down fully and a new one is built. The four rows must then come
        // back from the database with the same text and the same WAV path.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("rows from the database", () -> rows(again).size() == 4);
        assertEquals(texts(main), texts(again));
        assertEquals(wav.getPath(), rows(again).get(3).audioFilePath);
    }

    /** The main screen, recording on its left side with the microphone allowed. */
    static ActivityController<MainActivity> recording(String utterances) {
        System.setProperty("lingo.nui.utterances", utterances);
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        // Granting before the activity is built skips the microphone dialog, so one tap starts
        // recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await("stored rows", () -> !rows(controller.get()).isEmpty()); // they replace the list when they come
        tapRecord(controller.get(), R.id.main_bottom_record_layout);
        await("recording", () -> controller.get().isSideRecording(RecordTapHelper.SIDE_LEFT));
        return controller;
    }

    @Test
    public void leavingTheScreenWhileRecordingStopsTheMicrophoneAndChargesTheSession() throws Exception {
        ActivityController<MainActivity> controller = recording("");
        int freeTime = User.getInstance().freeTime;
        // The user's record on the test server is found by userId so its free time can be checked
        // after leaving.
        Map<String, Object> onServer = server.records("UserExtraInfo").stream()
                .filter(r -> User.getInstance().userId.equals(r.get("userId"))).findFirst().get();
        // More than a second passes, so the session has at least one second to charge.
        Thread.sleep(1100);
        // Leaving mid-session must stop the microphone and lower free time both locally and in the
        // server's record.
        controller.pause().stop().destroy();
        await("microphone off", () -> !SpeechTranscriber.INSTANCE.isBusy());
        await("charged", () -> User.getInstance().freeTime < freeTime);
        await("charged on the server", () -> ((Number) onServer.get("freeTime")).intValue() < freeTime);
    }

    @Test
    public void settingUpTheTranscriberWithoutTheMicrophoneAsksForItAndGoesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread answerLater = new Thread(() -> { // the answer that a wait for it would need
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        });
        // The grant only comes after 5 s, and the thread is interrupted once setup returns, so the
        // grant never happens.
        answerLater.start();
        long start = System.currentTimeMillis();
        SpeechTranscriber.INSTANCE.onCreateWithActivity(main);
        // Setup must return within 5 s, so it asks for the permission without waiting for the
        // answer.
        assertTrue(System.currentTimeMillis() - start < 5000);
        answerLater.interrupt();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aSessionIsHeardWithoutItsCacheFileAndAMicrophoneErrorGetsANewRecorder() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC),
                "lingo_audio_cache.pcm");
        assertTrue(new File(cache, "taken").mkdirs()); // a folder where the file goes: it can't be made
        // The session must still produce the translated sentence although its cache file cannot be
        // created.
        ActivityController<MainActivity> controller = recording("你好");
        await("heard", () -> texts(controller.get()).endsWith("|#|你好=[en] 你好|"));

        Thread client = new Thread(() -> SpeechTranscriber.INSTANCE.onNuiEventCallback(Constants.NuiEvent.EVENT_MIC_ERROR, 240052, 0, null, null));
        client.start();
        client.join();
        // After the microphone error, the audio callback must still report the full 640 bytes
        // asked for.
        assertEquals(640, SpeechTranscriber.INSTANCE.onNuiNeedAudioData(new byte[640], 640));
        tapRecord(controller.get(), R.id.main_bottom_record_layout);
        await("stopped", () -> !SpeechTranscriber.INSTANCE.isBusy());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecognitionErrorFromTheClientsThreadEndsTheSessionOnTheUiThread() throws Exception {
        ActivityController<MainActivity> controller = recording("");
        MainActivity main = controller.get();
        // A partial result arrives before any translation exists, so the live row's content prints
        // as null.
        SpeechTranscriber.INSTANCE.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, 0, 0, null,
                new AsrResult("{\"payload\":{\"result\":\"一\"}}"));
        await("a live row", () -> texts(main).endsWith("|#|一=null|"));
        // The array carries any throwable out of the client thread so the assertion can check it
        // on the test thread.
        Throwable[] thrown = new Throwable[1];
        Thread client = new Thread(() -> {
            try {
                SpeechTranscriber.INSTANCE.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, 240010, 0, null, null);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        client.start();
        client.join();
        assertEquals(null, thrown[0]);
        // When the session ends, the live row is removed and the header becomes the last row.
        await("session ended", () -> texts(main).endsWith("|#|"));
        await("microphone off", () -> !SpeechTranscriber.INSTANCE.isBusy());
        controller.pause().stop().destroy();
    }
}

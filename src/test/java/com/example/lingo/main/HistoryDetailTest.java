/*
 * Records a two-sentence voice session and a photo translation on the main screen, then opens the
 * history screen built from them. It checks the list order and content, the photo preview, and
 * rows whose image files have gone. It walks through the session's detail screen, including the
 * text-type cycle, the player with a seek that is still pending when play is tapped, and a
 * long-press deletion. The second test opens a detail screen from a chat row that has no
 * recording, which hides the player and toasts when sharing finds no audio.
 */
package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.main.detail.DetailActivity;
import com.example.lingo.user.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailTest extends ServerTest {
    /** A voice session and a photo translation, made on the main screen. */
    private MainActivity recordAndTranslate() throws Exception {
        // The await below shows that both sentences of the scripted recording were translated
        // before the session is ended.
        MainActivity main = VoiceConversationTest.recording("你好|再见").get();
        await("sentences", () -> VoiceConversationTest.texts(main).endsWith("再见=[en] 再见|"));
        // A second tap ends the session, and the session's audio path is set on row 3 once the
        // file is written.
        VoiceConversationTest.tapRecord(main, R.id.main_bottom_record_layout);
        await("audio", () -> VoiceConversationTest.rows(main).get(3).audioFilePath != null);

        File photo = new File(main.getCacheDir(), "sign.jpg");
        // A 30 by 20 JPEG in the cache dir is the photo handed back by the picker.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        main.findViewById(R.id.main_bottom_record_layout).findViewById(R.id.record_side_photo_btn).performClick();
        // The second choice of the photo dialog starts an activity for a result; the test answers
        // it with the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Photo rows are marked with getIsPhotoMessage equal to 1.
        await("photo", () -> VoiceConversationTest.rows(main).stream().anyMatch(r -> r.getIsPhotoMessage() == 1));
        return main;
    }

    private static int playIcon(DetailActivity detail) {
        return shadowOf(((android.widget.ImageButton) detail.findViewById(R.id.detail_play_btn)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void historyListsSessionsAndPhotosOpensDetailAndDeletes() throws Exception {
        MainActivity main = recordAndTranslate();
        main.findViewById(R.id.toolbar_history).performClick();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.history_list_view);
        // The history shows two entries: the photo and the voice session.
        await("history", () -> list.getAdapter().getCount() == 2);

        // newest first: the photo, then the voice session by its last text
        View photo = row(list, 0);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.history_photo_layout).getVisibility());
        View session = row(list, 1);
        assertEquals("再见", ((TextView) session.findViewById(R.id.history_original_text)).getText().toString());
        assertEquals("[en] 再见", ((TextView) session.findViewById(R.id.history_translated_text)).getText().toString());
        String today = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // Only the hour digits of HH:mm are compared, so a minute ticking over between save and
        // check does not matter.
        assertTrue(((TextView) session.findViewById(R.id.history_time_text)).getText().toString().startsWith(today.substring(0, 2)));

        photo.findViewById(R.id.history_translated_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // its pictures are gone: the recycled row shows and opens none
        ChatItem photoRow = (ChatItem) list.getAdapter().getItem(0);
        assertTrue(new File(photoRow.getOriginalImagePath()).delete() && new File(photoRow.getTranslatedImagePath()).delete());
        list.getAdapter().getView(0, photo, list);
        // A row whose pictures are gone must have no click listener left from its earlier binding.
        assertFalse(photo.findViewById(R.id.history_original_image).hasOnClickListeners());
        assertFalse(photo.findViewById(R.id.history_translated_image).hasOnClickListeners());

        // the session's detail: lines, the type button, the player
        list.performItemClick(session, 1, 1);
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        // The detail intent carries the session's audio file path.
        String wav = detailIntent.getStringExtra("filePath");
        // The shadow player needs media info for the data source, so the wav is given a 2000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(2000, 0));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        String all = ((TextView) detail.findViewById(R.id.detail_tv)).getText().toString();
        assertTrue(all.contains("你好") && all.contains("[en] 你好") && all.contains("[en] 再见"));
        TextView type = detail.findViewById(R.id.detail_btn_type);
        type.performClick();
        // The type button cycles from all text to originals only, then to translations only, then
        // back to all.
        assertEquals("原文", type.getText().toString());
        assertTrue(!((TextView) detail.findViewById(R.id.detail_tv)).getText().toString().contains("[en]"));
        type.performClick();
        assertEquals("译文", type.getText().toString());
        // In translation mode every non-empty line is a translated one, so each begins with "[en]
        // ".
        assertTrue(java.util.Arrays.stream(((TextView) detail.findViewById(R.id.detail_tv)).getText().toString().split("\n"))
                .filter(line -> !line.isEmpty()).allMatch(line -> line.startsWith("[en] ")));
        type.performClick();
        assertEquals("全部", type.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_bottom).getVisibility());
        detail.findViewById(R.id.detail_add5_btn).performClick(); // a seek, still pending when play is tapped
        detail.findViewById(R.id.detail_play_btn).performClick();
        // The play icon changing to the recording drawable marks playback as started.
        await("playing", () -> playIcon(detail) == R.drawable.ic_record_record);
        assertTrue(((TextView) detail.findViewById(R.id.detail_tvTotalTime)).getText().length() > 0);
        // After a pause, a seek must not resume playback, so half a second later the icon still
        // shows pause.
        detail.findViewById(R.id.detail_play_btn).performClick(); // pause, then move back
        detail.findViewById(R.id.detail_add5_btn).performClick();
        long later = System.currentTimeMillis() + 500;
        await("a while", () -> System.currentTimeMillis() > later);
        assertEquals(R.drawable.ic_record_pause, playIcon(detail));

        // a long press deletes the session
        list.getOnItemLongClickListener().onItemLongClick(list, session, 1, 1);
        androidx.appcompat.app.AlertDialog delete = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = delete.getListView();
        assertEquals("删除", choices.getAdapter().getItem(0).toString());
        // Choosing the first item deletes the session, and the list reloads down to the photo
        // alone.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        await("reloaded", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void detailFromAChatRowWithoutRecordingHidesThePlayerAndSaysThereIsNoAudio() {
        // Sign-in is awaited before the screen opens, so the welcome row is present.
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("welcome", () -> !VoiceConversationTest.rows(main).isEmpty());
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.rc_chatlist);
        // layOut lays out the recycler so that view holders exist for the positions below.
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rc_content).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.detail_tv)).getText().toString().contains("欢迎使用"));
        // A row without a recording hides the player bar.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_bottom).getVisibility());

        detail.findViewById(R.id.detail_btn_share).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.menu_share).performClick();
        // Sharing finds no audio file and says so in a toast.
        assertEquals("音频文件不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.menu_copy).performClick();
        // Copy makes the detail text selectable rather than copying it at once.
        assertTrue(((TextView) detail.findViewById(R.id.detail_tv)).isTextSelectable());
    }
}

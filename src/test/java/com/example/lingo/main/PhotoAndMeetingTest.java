/*
 * Drives two server-backed features of the main screen. The first is picking a gallery photo that
 * comes back as a translated image row. The second is recording with a source language whose key
 * goes to the meeting service. open signs in, builds MainActivity and waits for its first rows,
 * and both tests start from it. The photo test follows the chooser dialog, the picked-image
 * result, the saved files, the upload requests and the preview, while the meeting test counts
 * requests to tell which translation path was taken.
 */
package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.language.LanguageRefreshEvent;
import com.example.lingo.user.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndMeetingTest extends ServerTest {
    /**
     * Waits for sign-in before building the activity and then for its first rows, so later clicks
     * act on a populated screen.
     */
    private MainActivity open() {
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("rows", () -> !VoiceConversationTest.rows(main).isEmpty());
        return main;
    }

    @Test
    public void aPhotoFromTheGalleryComesBackTranslatedAndPreviews() throws Exception {
        MainActivity main = open();
        File photo = new File(main.getCacheDir(), "menu.jpg");
        // A 60 by 40 RGB image is written as a JPEG into the app's cache directory; this file is
        // handed back as the picked gallery photo.
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x102030);
        ImageIO.write(image, "jpg", photo);

        main.findViewById(R.id.main_bottom_record_layout).findViewById(R.id.record_side_photo_btn).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", shadowOf(choose).getItems()[0].toString());
        // Item 1 is the second choice in the chooser, and it must start an ACTION_PICK activity
        // for a result, which the next lines check.
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the file's URI with RESULT_OK continues the flow as if the gallery had
        // answered.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        await("photo row", () -> VoiceConversationTest.rows(main).stream().anyMatch(r -> r.getIsPhotoMessage() == 1));
        ChatItem row = VoiceConversationTest.rows(main).stream().filter(r -> r.getIsPhotoMessage() == 1).findFirst().get();
        // Decoding the translated file with ImageIO shows it holds a readable image, not just a
        // path.
        BufferedImage translated = ImageIO.read(new FileInputStream(row.translatedImagePath));
        assertTrue(translated.getWidth() > 0);
        assertTrue(new File(row.originalImagePath).exists());
        // The photo flow must end with exactly two upload-info requests to the storage endpoint.
        await("log upload", () -> logCount("POST /v1/storages/get-objects-upload-info") == 2);

        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        layOut(list);
        // The list is laid out first so the photo row has a view holder, and tapping its
        // translated image must open a showing preview dialog with a save button.
        list.findViewHolderForAdapterPosition(VoiceConversationTest.rows(main).indexOf(row)).itemView
                .findViewById(R.id.iv_translated_photo).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(preview.findViewById(R.id.image_preview_save_button) != null);
    }

    @Test
    public void aMeetingKeyTakesItsTranslationsFromTheSpeechService() {
        // Utterances are separated by "|", so this scripts a single sentence.
        System.setProperty("lingo.nui.utterances", "bonjour");
        // The permission is granted before the screen opens, so the record tap starts a session at
        // once with no microphone dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = open();
        await("source languages", () -> com.example.lingo.language.LanguageFromMgr.INSTANCE.allLanguages.size() > 0);
        LanguageRefreshEvent picked = new LanguageRefreshEvent();
        picked.fromName = "法语"; // its key is a meeting (Tingwu) key
        // Only the source name is set on the event, and posting it on the default EventBus changes
        // the source language before recording starts.
        EventBus.getDefault().post(picked);
        main.findViewById(R.id.main_bottom_record_layout).findViewById(R.id.record_side_record_btn).performClick();
        await("translated by the meeting", () -> VoiceConversationTest.texts(main).endsWith("bonjour=[en] bonjour|"));
        // One meeting request and no text-translation request show the sentence was translated
        // through the meeting path alone.
        assertEquals(1, logCount("POST /v1/functions/tingwuMeeting"));
        assertEquals(0, logCount("POST /rpc/2.0/mt/texttrans/v1"));
        // A second tap on the same button stops the session.
        main.findViewById(R.id.main_bottom_record_layout).findViewById(R.id.record_side_record_btn).performClick();
        await("stopped", () -> !main.isSideRecording(RecordTapHelper.SIDE_LEFT));
    }
}

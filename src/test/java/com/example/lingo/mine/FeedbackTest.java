/*
 * Checks the feedback flow from the account panel: the contact form stays disabled until text is
 * entered, sends content, email, user id and one picked image to the server, then closes. The test
 * then edits the server's stored feedback, adding a reply and an older entry, and opens the
 * history screen to see both, newest first, with the reply shown only where one exists. The follow
 * helper turns a tapped panel row into the activity it starts, checking its class.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.user.User;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ServerTest {
    /**
     * Row positions in the panel list passed to tapRow; they must match the list's order of items.
     */
    private static final int CONTACT_US = 7, REPORT = 10;

    private static <T extends Activity> T follow(MineActivity panel, int row, Class<T> expected) {
        // Clearing first guarantees the intent read below comes from this tap and not from an
        // earlier one.
        shadowOf(panel).clearNextStartedActivities();
        MinePanelTest.tapRow(panel, row);
        await("next screen", () -> shadowOf(panel).peekNextStartedActivity() != null);
        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void feedbackIsSentWithItsImageThenListedWithTheReply() throws Exception {
        User user = User.getInstance();
        await("sign-in", () -> user.userExtraInfo != null);
        MineActivity panel = MinePanelTest.open();

        ContactUsActivity form = follow(panel, CONTACT_US, ContactUsActivity.class);
        View send = form.findViewById(R.id.contactUs_okButton);
        assertFalse(send.isEnabled()); // no text, nothing to send
        ((EditText) form.findViewById(R.id.contactUs_content)).setText("识别太慢了");
        ((EditText) form.findViewById(R.id.contactUs_email)).setText("me@example.com");
        File photo = new File(form.getCacheDir(), "photo.jpg");
        // A real 40×30 JPEG is written with the JVM's ImageIO so the picked file exists and has
        // bytes to upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        form.findViewById(R.id.contactUs_add_image).performClick();
        // The add-image button starts ACTION_PICK for a result; receiveResult hands the photo's
        // file URI back to the form as the picked item.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        try {
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } catch (NullPointerException hostCannotDecode) {
            // Robolectric's default (legacy) graphics can't decode a picked file for the
            // thumbnail; the form has taken the photo's path before it shows the thumbnail.
        }
        // The send button is enabled once content has been entered and the photo taken.
        assertTrue(send.isEnabled());
        send.performClick();
        await("sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());

        // The test later edits and adds to this list and the history screen shows those changes,
        // so it is the server's live store of ContactUs records.
        List<Map<String, Object>> sent = server.records("ContactUs");
        assertEquals(1, sent.size());
        assertEquals("识别太慢了", sent.get(0).get("content"));
        assertEquals("me@example.com", sent.get(0).get("email"));
        assertEquals(user.userId, sent.get(0).get("userId"));
        List<?> images = (List<?>) sent.get(0).get("images");
        assertEquals(1, images.size());
        // Downloading the URL stored in the record shows the image was uploaded and is served back
        // with content; try-with-resources closes the response.
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url((String) images.get(0)).build()).execute()) {
            assertEquals(200, image.code());
            assertTrue(image.body().bytes().length > 0);
        }

        // with feedback sent, report opens the history: newest first, with the reply
        sent.get(0).put("replyContent", "已优化，谢谢反馈");
        Map<String, Object> older = new HashMap<>();
        older.put("content", "更早的反馈");
        // createdAt 1000.0 is far older than the record just sent, so newest-first puts it second.
        older.put("createdAt", 1000.0);
        // _openid carries the user's id so the history, which lists two entries, counts this
        // record as this user's.
        older.put("_openid", user.userId);
        sent.add(older);
        FeedbackHistoryActivity history = follow(panel, REPORT, FeedbackHistoryActivity.class);
        ListView list = history.findViewById(R.id.feedback_history_list);
        // The history loads asynchronously, so the adapter's count is awaited rather than read at
        // once.
        await("history", () -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("识别太慢了", ((TextView) first.findViewById(R.id.contact_us_content)).getText().toString());
        assertEquals("已优化，谢谢反馈", ((TextView) first.findViewById(R.id.contact_us_reply_content)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        // The older entry has no replyContent, so its reply container is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.contact_us_reply_container).getVisibility());
    }
}

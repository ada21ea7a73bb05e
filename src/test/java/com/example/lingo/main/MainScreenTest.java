/*
 * Before each test the user is signed in, a main screen is opened and its first rows are awaited;
 * after each test the screen is destroyed. The tests cover text translation on both sides and its
 * refusals, touch input with no down event, the waveform's single frame loop, row actions after
 * older rows are inserted above, clearing the screen with undo, and toolbar navigation with
 * language changes that outlive the screen. They also cover the switches that hide buttons, the
 * free-use limits with their login prompt, and the unread badge shown while the user reads above.
 * latestStored reads Room off the main thread, and toastAfter resets toasts so that only the
 * action's own toast counts.
 */
package com.example.lingo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.language.LanguageActivity;
import com.example.lingo.language.LanguageFromMgr;
import com.example.lingo.language.LanguageRefreshEvent;
import com.example.lingo.mine.MineActivity;
import com.example.lingo.mine.MineListItem;
import com.example.lingo.mine.SwitchEvent;
import com.example.lingo.user.SessionExpiredEvent;
import com.example.lingo.user.User;
import com.example.lingo.utils.StorageHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    /**
     * The controller is kept so that the after-test step can destroy the same screen.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        await("sign-in", () -> User.getInstance().userExtraInfo != null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        await("rows", () -> !VoiceConversationTest.rows(main).isEmpty());
    }

    @org.junit.After
    public void closeMainScreen() {
        controller.pause().stop().destroy();
    }

    /**
     * Both bottom record layouts hold the same side buttons, so the layout id picks the side.
     */
    private View side(int layout, int button) {
        return main.findViewById(layout).findViewById(button);
    }

    private String toastAfter(Runnable action) {
        // Resetting first ensures that a toast left over from earlier cannot satisfy the await.
        ShadowToast.reset();
        action.run();
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private AlertDialog typeInEditDialog(String text) {
        // The latest alert dialog is the edit dialog that the preceding click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        return dialog;
    }

    /** The newest stored row, read off the main thread as Room requires. */
    private ChatItem latestStored() {
        // The query runs on a new thread, and get blocks until it has finished; get(0) fails when
        // the table is empty.
        java.util.concurrent.FutureTask<ChatItem> read = new java.util.concurrent.FutureTask<>(() ->
                ChatItemDatabase.getInstance(main).chatItemDao().queryLatestItemWithLength(1).get(0));
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            // Query failures and interruptions surface as a test failure carrying the cause.
            throw new AssertionError(e);
        }
    }

    /**
     * A real down and up pair 10 ms apart at (5,5), for views that react to touch events rather
     * than to performClick.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void textTranslationRefusesEmptyTextThenAddsAStoredTranslatedRow() {
        side(R.id.main_bottom_record_layout2, R.id.record_side_edit).performClick();
        // Text made only of spaces counts as empty and is refused with a toast.
        AlertDialog dialog = typeInEditDialog("  ");
        assertEquals("内容不能为空", toastAfter(() -> dialog.findViewById(R.id.btn_confirm).performClick()));
        typeInEditDialog("good morning").findViewById(R.id.btn_confirm).performClick();
        await("translated row", () -> VoiceConversationTest.texts(main).endsWith("good morning=[zh] good morning|"));
        ChatItem row = VoiceConversationTest.rows(main).get(VoiceConversationTest.rows(main).size() - 1);
        // A row typed on the second layout gets colorId 2, the right side.
        assertEquals(2, (int) row.colorId); // the right side
        // The id is filled in once the row has been inserted into the database.
        await("stored", () -> row.getId() != null);
        await("stored translation", () -> "[zh] good morning".equals(latestStored().speakContent));
        // The stored text translation count rises from nothing to "1".
        assertEquals("1", StorageHelper.getStorageTrendsTypeString(MineListItem.TEXT_TRANSLATE_COUNT_KEY));
    }

    @Test
    public void aTextTheServiceRefusesIsAFailedTranslation() {
        side(R.id.main_bottom_record_layout, R.id.record_side_edit).performClick();
        // A text of 6001 characters, which the test service refuses, so the app reports a failed
        // translation.
        String tooLong = "好".repeat(6001);
        assertEquals("翻译失败", toastAfter(() -> typeInEditDialog(tooLong).findViewById(R.id.btn_confirm).performClick()));
    }

    @Test
    public void theChatListTakesAScrollWhoseDownItNeverSaw() {
        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        // Two moves with no down before them; the test passes if the list handles them without
        // throwing.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
    }

    @Test
    public void theWaveformRunsOneFrameLoopHoweverOftenItIsStarted() {
        // Counts invalidate calls, each of which is one frame of the waveform's loop.
        int[] frames = {0};
        AudioWaveformView wave = new AudioWaveformView(main) {
            @Override
            public void invalidate() {
                frames[0]++;
                super.invalidate();
            }
        };
        wave.setActive(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        int once = frames[0];
        // A second setActive must not start a second loop; if it did, the frame count over the
        // next 500 ms would double instead of matching the first run within 1.
        wave.setActive(true); // again, as each new recording state does
        frames[0] = 0;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(once, frames[0], 1);
    }

    @Test
    public void rowsCopySpeakAndRetranslateTheirEditedTextAfterOlderRowsComeAbove() {
        side(R.id.main_bottom_record_layout, R.id.record_side_edit).performClick();
        typeInEditDialog("早上好").findViewById(R.id.btn_confirm).performClick();
        await("translated", () -> VoiceConversationTest.texts(main).endsWith("早上好=[en] 早上好|"));
        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        int last = list.getAdapter().getItemCount() - 1;
        // The list is laid out so that the last row's view holder exists before its buttons are
        // clicked.
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(last).itemView;

        // Copy puts the translation, not the original, on the clipboard.
        assertEquals("译文已复制", toastAfter(() -> row.findViewById(R.id.rc_copy_content).performClick()));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[en] 早上好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row.findViewById(R.id.rc_gif_content).performClick();
        // The speak button speaks the translated text through TextToSpeech.
        assertEquals("[en] 早上好", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        ChatListAdapter adapter = (ChatListAdapter) list.getAdapter();
        // An older row is inserted at index 0, shifting every position by one, so the edit below
        // must still reach the row it was opened from.
        java.util.List<ChatItem> withOlder = new java.util.ArrayList<>(adapter.mDatas);
        withOlder.add(0, new ChatItem("更早", "earlier"));
        adapter.updateData(withOlder); // as older rows load on a scroll to the top: the edit still reaches its row
        row.findViewById(R.id.rc_edit_title).performClick();
        typeInEditDialog("晚上好").findViewById(R.id.btn_confirm).performClick();
        await("re-translated", () -> VoiceConversationTest.texts(main).endsWith("晚上好=[en] 晚上好|"));
        await("stored", () -> "[en] 晚上好".equals(latestStored().speakContent));
        assertEquals("2", StorageHelper.getStorageTrendsTypeString(MineListItem.TEXT_TRANSLATE_COUNT_KEY)); // an edit counts
    }

    @Test
    public void clearScreenAsksClearsAndUndoes() {
        // The row count is kept so that undo can be checked to restore all the rows.
        int before = VoiceConversationTest.rows(main).size();
        View clear = main.findViewById(R.id.btn_clear_screen);
        // The tap is retried until the dialog appears, because the button may not be placed yet to
        // receive it.
        await("button placed", () -> { tap(clear); return ShadowAlertDialog.getLatestAlertDialog() != null; });
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清空当前屏幕上的对话吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("cleared", () -> VoiceConversationTest.rows(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.clear_undo_banner).getVisibility());
        // A second clear on the emptied list only toasts that it is already empty.
        assertEquals("列表已经是空的", toastAfter(() -> tap(clear)));

        ((Button) main.findViewById(R.id.clear_undo_action)).performClick();
        // Undo brings back every cleared row and hides the banner.
        await("restored", () -> VoiceConversationTest.rows(main).size() == before);
        assertEquals(View.GONE, main.findViewById(R.id.clear_undo_banner).getVisibility());
    }

    @Test
    public void toolbarOpensTheScreensAndTakesTheLanguagePicked() {
        main.findViewById(R.id.toolbar_from_language).performClick();
        Intent languages = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), languages.getComponent().getClassName());
        // The language screen is opened with the current pair as the fromName and toName extras.
        assertEquals("中文", languages.getStringExtra("fromName"));
        assertEquals("英语", languages.getStringExtra("toName"));
        main.findViewById(R.id.toolbar_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.toolbar_mine).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        await("source languages", () -> !LanguageFromMgr.INSTANCE.allLanguages.isEmpty());
        // The event carries only fromName, as a source pick on the language screen does.
        LanguageRefreshEvent picked = new LanguageRefreshEvent();
        picked.fromName = "日语";
        EventBus.getDefault().post(picked);
        await("shown", () -> "日语".equals(((Button) main.findViewById(R.id.toolbar_from_language)).getText().toString()));
        // The picked language is moved to the front of the normal languages.
        assertEquals("日语", LanguageFromMgr.INSTANCE.normalLanguages.get(0).name);
        // The swap works because each of the two languages appears in both the source and the
        // target lists.
        main.findViewById(R.id.toolbar_arrow).performClick(); // both lists hold both: swapped
        assertEquals("英语", ((Button) main.findViewById(R.id.toolbar_from_language)).getText().toString());
        assertEquals("日语", ((Button) main.findViewById(R.id.toolbar_to_language)).getText().toString());

        // A new main screen reads the stored pair, so the swap outlives the screen.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("英语", ((Button) restarted.findViewById(R.id.toolbar_from_language)).getText().toString());
        assertEquals("日语", ((Button) restarted.findViewById(R.id.toolbar_to_language)).getText().toString());
        // Stored rows replace the list when they arrive, so typing waits for them, or the new row
        // could be replaced.
        await("stored rows", () -> !VoiceConversationTest.rows(restarted).isEmpty()); // they replace the list when they come
        restarted.findViewById(R.id.main_bottom_record_layout).findViewById(R.id.record_side_edit).performClick();
        typeInEditDialog("hello").findViewById(R.id.btn_confirm).performClick();
        // The text is translated into the target that was swapped in, as the "[jp] " prefix shows.
        await("translated to the picked language", () -> VoiceConversationTest.texts(restarted).endsWith("hello=[jp] hello|"));
    }

    @Test
    public void switchesShowOrHideTheSidesButtons() {
        // Each switch is stored before its event is posted, and the screen applies both together.
        StorageHelper.saveStorageTrendsTypeBool(MineListItem.TEXT_TRANSLATE_KEY, false);
        EventBus.getDefault().post(new SwitchEvent(false, SwitchEvent.Type.TEXT_TRANSLATE));
        // With text translation off, only the edit button hides; the photo button on the same side
        // stays visible.
        assertEquals(View.GONE, side(R.id.main_bottom_record_layout, R.id.record_side_edit).getVisibility());
        assertEquals(View.VISIBLE, side(R.id.main_bottom_record_layout, R.id.record_side_photo_btn).getVisibility());
        StorageHelper.saveStorageTrendsTypeBool(MineListItem.PHOTO_TRANSLATE_KEY, false);
        EventBus.getDefault().post(new SwitchEvent(false, SwitchEvent.Type.PHOTO_TRANSLATE));
        assertEquals(View.GONE, side(R.id.main_bottom_record_layout2, R.id.record_side_photo_btn).getVisibility());
        StorageHelper.saveStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, false);
        EventBus.getDefault().post(new SwitchEvent(false, SwitchEvent.Type.CONVERSATION_MODE));
        // With conversation mode off, the second layout hides and the first remains.
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_record_layout2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_record_layout).getVisibility());
    }

    @Test
    public void freeUseRulesStayInForce() {
        // Setting the stored count to the limit makes the next text translation be refused.
        StorageHelper.saveStorageTrendsTypeString(MineListItem.TEXT_TRANSLATE_COUNT_KEY, String.valueOf(MineListItem.FREE_USE_LIMIT));
        assertEquals("文本翻译免费次数已用完", toastAfter(() -> side(R.id.main_bottom_record_layout, R.id.record_side_edit).performClick()));
        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rc_edit_title).performClick();
        // Editing an existing row is refused the same way, and the count stays at the limit
        // instead of going past it.
        assertEquals("文本翻译免费次数已用完", toastAfter(() -> typeInEditDialog("晚安").findViewById(R.id.btn_confirm).performClick()));
        assertEquals(String.valueOf(MineListItem.FREE_USE_LIMIT), StorageHelper.getStorageTrendsTypeString(MineListItem.TEXT_TRANSLATE_COUNT_KEY));
        StorageHelper.saveStorageTrendsTypeString(MineListItem.PHOTO_TRANSLATE_COUNT_KEY, String.valueOf(MineListItem.FREE_USE_LIMIT));
        assertEquals("拍照翻译免费次数已用完", toastAfter(() -> side(R.id.main_bottom_record_layout, R.id.record_side_photo_btn).performClick()));

        // The user's free time is saved so it can be restored after being set to 0.
        int freeTime = User.getInstance().freeTime;
        User.getInstance().freeTime = 0;
        side(R.id.main_bottom_record_layout, R.id.record_side_record_btn).performClick();
        AlertDialog ended = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("试用时间已用完，登录后可继续使用", shadowOf(ended).getMessage().toString());
        // Confirming the dialog opens the login fragment, which is found by its tag.
        ended.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("login", () -> main.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        // Restored before the fragment is dismissed, so later tests get the user's real free time.
        User.getInstance().freeTime = freeTime;
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LoginFragment")).dismiss();
        await("login closed", () -> main.getSupportFragmentManager().findFragmentByTag("LoginFragment") == null);

        // A session-expired event raises a toast and adds the login fragment.
        assertEquals("登录已过期，请重新登录", toastAfter(() -> EventBus.getDefault().post(new SessionExpiredEvent())));
        Fragment login = main.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        assertNotNull(login);
        assertTrue(login.isAdded());
    }

    @Test
    public void rowsArrivingWhileTheUserReadsAboveAreCountedUntilTheJumpDown() {
        RecyclerView list = main.findViewById(R.id.rc_chatlist);
        // A down on the list marks the user as reading, so new rows do not scroll the list to the
        // end.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)); // reading
        side(R.id.main_bottom_record_layout, R.id.record_side_edit).performClick();
        typeInEditDialog("一").findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.scroll_to_bottom_container).getVisibility());
        // The badge counts the one row that arrived while the user was reading.
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.scroll_to_bottom_badge)).getText().toString());
        main.findViewById(R.id.btn_scroll_to_bottom).performClick();
        // Jumping to the bottom hides the badge and its container.
        assertEquals(View.GONE, main.findViewById(R.id.scroll_to_bottom_container).getVisibility());
    }
}

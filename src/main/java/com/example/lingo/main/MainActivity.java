/*
 * Runs the main translation screen and links its views to the speech transcriber, the view model
 * and the translation helpers. The left record side speaks fromName and is translated to toName,
 * and the right side does the reverse; speaks and hears pick the pair for a side. A recording goes
 * from onRecordTap through the permission and free-use checks to startRecording and
 * speechTranscribeBegin. Partial and final results then build rows, translations fill them in, and
 * speechTranscribeEnd or speechTranscribeError call endSession. Rows live in adapter.mDatas and
 * are mirrored into the view model, while EventBus events and the floating window's broadcasts
 * change the languages, the switches and the login prompt.
 */
package com.example.lingo.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lingo.BaseActivity;
import com.example.lingo.PlotwithWebViewActivity;
import com.example.lingo.adpop.AdItem;
import com.example.lingo.adpop.AdSdk;
import com.example.lingo.R;
import com.example.lingo.databinding.ActivityMainBinding;
import com.example.lingo.databinding.DialogEditTextBinding;
import com.example.lingo.databinding.LayoutBottomRecordSideBinding;
import com.example.lingo.floating.FloatMessageManager;
import com.example.lingo.floating.MainService;
import com.example.lingo.language.LanguageActivity;
import com.example.lingo.language.LanguageFromMgr;
import com.example.lingo.language.LanguageHelper;
import com.example.lingo.language.LanguageRefreshEvent;
import com.example.lingo.language.LanguageToMgr;
import com.example.lingo.main.nui.SpeechTranscriber;
import com.example.lingo.main.nui.SpeechTranscriberCallback;
import com.example.lingo.main.tingwu.Tingwu;
import com.example.lingo.mine.Charge;
import com.example.lingo.mine.LoginFragment;
import com.example.lingo.mine.MineActivity;
import com.example.lingo.mine.MineListItem;
import com.example.lingo.mine.SwitchEvent;
import com.example.lingo.user.SessionExpiredEvent;
import com.example.lingo.user.User;
import com.example.lingo.utils.DisplayUtils;
import com.example.lingo.utils.StorageHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The main screen: two record sides (left speaks the source language, right the target), the
 * chat list, text and photo translation, the language buttons and the clear-screen button.
 */
public class MainActivity extends BaseActivity implements SpeechTranscriberCallback, RecordTapHelper.Callback {
    static final String KEY_FROM_NAME = "main_from_language_name";
    static final String KEY_TO_NAME = "main_to_language_name";
    private static final int REQUEST_MIC = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_PICK_PHOTO = 3;
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());

    /** Set by RecycleViewTouchListener while the user's finger is on the list. */
    boolean isTouchingList = false;

    private ActivityMainBinding binding;
    private MainViewModel viewModel;
    private ChatListAdapter adapter;
    private final TranslationRepository translationRepository = new TranslationRepository();
    private final PhotoTranslateHelper photoTranslateHelper = new PhotoTranslateHelper();
    private final RecordPulseAnimator pulse = new RecordPulseAnimator();
    private String fromName;
    private String toName;
    /**
     * Becomes true on the first startRecording, so onCreateWithActivity runs once per activity
     * instance.
     */
    private boolean transcriberReady;
    /**
     * The side asked for last; read after the permission answer, and by speechTranscribeBegin to
     * learn which side started.
     */
    private int pendingSide = RecordTapHelper.SIDE_LEFT;
    /**
     * Kept across the round trip to the camera or gallery, because onActivityResult gets no side.
     */
    private int photoSide = RecordTapHelper.SIDE_LEFT;
    private File photoFile;
    /**
     * The side now recording, or SIDE_NONE; it is set only once the transcriber reports it has
     * begun, so a start still pending does not count as recording.
     */
    private int recordingSide = MainViewModel.RecordingUiState.SIDE_NONE;
    /**
     * Start of the current session; speechTranscribeEnd reports used free time only while it is
     * set.
     */
    private Date sessionStart;
    /**
     * The row growing from partial results; it becomes the final row, or is removed if the session
     * ends before a final result.
     */
    private ChatItem liveRow;
    /**
     * Final rows of the current session in arrival order; translated results and the recording
     * path are matched to them by position.
     */
    private final List<ChatItem> sessionRows = new ArrayList<>();
    /**
     * Rows added while the user was touching the list; shown on the badge and reset by
     * scrollToBottom.
     */
    private int unread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Lingo); // the starting theme only shows while the app starts
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EventBus.getDefault().register(this);

        fromName = stored(KEY_FROM_NAME, R.string.from_language_name);
        toName = stored(KEY_TO_NAME, R.string.to_language_name);
        // The source list reloads asynchronously: showLanguages runs now with what is already
        // loaded, and again on the UI thread when the list is ready, because canSwap depends on
        // it.
        LanguageHelper.INSTANCE.reloadToLanguages();
        LanguageHelper.INSTANCE.reloadFromLanguages(() -> runOnUiThread(this::showLanguages));
        showLanguages();
        binding.toolbarFromLanguage.setOnClickListener(v -> openLanguages());
        binding.toolbarToLanguage.setOnClickListener(v -> openLanguages());
        binding.toolbarArrow.setOnClickListener(v -> swapLanguages());
        binding.toolbarHistory.setOnClickListener(v -> startActivity(new Intent(this, HistoryActivity.class)));
        binding.toolbarMine.setOnClickListener(v -> startActivity(new Intent(this, MineActivity.class)));

        adapter = new ChatListAdapter(this, new ArrayList<>());
        adapter.setOnItemClickListener(this::retranslate);
        binding.rcChatlist.setLayoutManager(new LinearLayoutManager(this));
        binding.rcChatlist.setAdapter(adapter);
        binding.rcChatlist.addOnItemTouchListener(new RecycleViewTouchListener(this, binding.rcChatlist));
        binding.btnScrollToBottom.setOnClickListener(v -> scrollToBottom());

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // Each chat event replaces the adapter's data as a whole, with null items giving an empty
        // list, and then jumps to the bottom.
        viewModel.getChatEvent().observe(this, event -> {
            adapter.updateData(event.items != null ? event.items : new ArrayList<>());
            scrollToBottom();
        });
        viewModel.getRecordingState().observe(this, this::showRecordingState);
        viewModel.loadInitialData();
        binding.clearUndoBanner.setVisibility(View.GONE);

        setUpSide(binding.mainBottomRecordLayout, RecordTapHelper.SIDE_LEFT);
        setUpSide(binding.mainBottomRecordLayout2, RecordTapHelper.SIDE_RIGHT);
        applySwitches();
        // A close click from the floating window turns the stored floating switch off.
        FloatMessageManager.registerClickReceiver(this, what -> {
            if ("close".equals(what)) {
                StorageHelper.saveStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false);
            }
        });
        // The window starts only when the switch is on and the overlay permission is still
        // granted.
        showFloatingWindow(StorageHelper.getStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false)
                && Settings.canDrawOverlays(this));
        new ClearScreenButtonHelper(binding.btnClearScreen, binding.chatContainer, binding.toolbar,
                binding.mainBottomContainer, this, this::askClearScreen).attach();
        AdSdk.get().showSplash(this, this::openAd);
        AdSdk.get().showBanner(this, this::openAd);
    }

    // ---- the app's ads ----

    private void openAd(AdItem ad) {
        startActivity(new Intent(this, PlotwithWebViewActivity.class).putExtra(PlotwithWebViewActivity.EXTRA_URL, ad.landingUrl));
    }

    /** Back on the main screen from another screen. */
    @Override
    protected void onRestart() {
        super.onRestart();
        AdSdk.get().showInterstitial(this, this::openAd);
    }

    /**
     * An empty stored name means nothing has been saved yet, so the string resource is used
     * instead.
     */
    private String stored(String key, int defaultName) {
        String name = StorageHelper.getStorageTrendsTypeString(key);
        return name.isEmpty() ? getString(defaultName) : name;
    }

    // ---- languages ----

    private void showLanguages() {
        binding.toolbarFromLanguage.setText(fromName);
        binding.toolbarToLanguage.setText(toName);
        binding.mainBottomRecordLayout.recordSideLabel.setText(fromName);
        binding.mainBottomRecordLayout2.recordSideLabel.setText(toName);
        // The arrow's image tells the user whether a swap is possible.
        binding.toolbarArrow.setImageResource(canSwap() ? R.mipmap.title_exchange : R.mipmap.title_exchange2);
    }

    /**
     * A swap needs each name to exist in the other direction's list: the current target must be a
     * valid source, and the current source a valid target.
     */
    private boolean canSwap() {
        return LanguageHelper.fromLanguagesContainToName(toName) && LanguageHelper.toLanguagesContainFromName(fromName);
    }

    private void openLanguages() {
        startActivity(new Intent(this, LanguageActivity.class).putExtra("fromName", fromName).putExtra("toName", toName));
    }

    private void swapLanguages() {
        if (!canSwap()) {
            return;
        }
        setLanguages(toName, fromName);
    }

    /**
     * Both names are saved so that the next start restores them through stored.
     */
    private void setLanguages(String from, String to) {
        fromName = from;
        toName = to;
        StorageHelper.saveStorageTrendsTypeString(KEY_FROM_NAME, from);
        StorageHelper.saveStorageTrendsTypeString(KEY_TO_NAME, to);
        showLanguages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanguageRefreshEvent event) {
        if (event.fromName != null) {
            LanguageFromMgr.INSTANCE.normalLanguageUsed(event.fromName);
        }
        if (event.toName != null) {
            LanguageToMgr.INSTANCE.normalLanguageUsed(event.toName);
        }
        setLanguages(event.fromName != null ? event.fromName : fromName, event.toName != null ? event.toName : toName);
    }

    /** The language a side speaks, and the one it is translated to. */
    private String speaks(int side) {
        return side == RecordTapHelper.SIDE_LEFT ? fromName : toName;
    }

    private String hears(int side) {
        return side == RecordTapHelper.SIDE_LEFT ? toName : fromName;
    }

    /**
     * colorId 1 marks the left side and 2 the right; for a right-side row fromCode comes from
     * toName and toCode from fromName.
     */
    private ChatItem newRow(int side, String text) {
        ChatItem item = new ChatItem(text);
        item.colorId = side == RecordTapHelper.SIDE_LEFT ? 1 : 2;
        item.fromCode = LanguageHelper.fromCodeWithName(speaks(side));
        item.toCode = LanguageHelper.toCodeWithName(hears(side));
        item.speakTime = TIME_FORMAT.format(new Date());
        return item;
    }

    // ---- settings of the mine panel ----

    private void applySwitches() {
        // Both switches count as on when nothing is stored.
        int edit = StorageHelper.getStorageTrendsTypeBool(MineListItem.TEXT_TRANSLATE_KEY, true) ? View.VISIBLE : View.GONE;
        int photo = StorageHelper.getStorageTrendsTypeBool(MineListItem.PHOTO_TRANSLATE_KEY, true) ? View.VISIBLE : View.GONE;
        for (LayoutBottomRecordSideBinding side : new LayoutBottomRecordSideBinding[]{binding.mainBottomRecordLayout, binding.mainBottomRecordLayout2}) {
            side.recordSideEdit.setVisibility(edit);
            side.recordSidePhotoBtn.setVisibility(photo);
        }
        // With conversation mode off, the whole right side is hidden, leaving one record side.
        binding.mainBottomRecordLayout2.getRoot().setVisibility(
                StorageHelper.getStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, true) ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwitchEvent event) {
        applySwitches();
        // Only the floating switch starts or stops the window; other switch events just apply the
        // visibility settings again.
        if (event.type == SwitchEvent.Type.FLOATING_ENABLED) {
            showFloatingWindow(event.value);
        }
    }

    // ---- the floating window ----

    private void showFloatingWindow(boolean show) {
        Intent service = new Intent(this, MainService.class);
        if (show) {
            startForegroundService(service);
        } else {
            stopService(service);
        }
    }

    /** Each sentence shown also goes to the floating window, while it is on. */
    private void showInFloatingWindow(ChatItem row) {
        // Sends the recognized text and its translation with the side's colour; a null translation
        // goes as empty text and a null colour as 1.
        if (StorageHelper.getStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false)) {
            FloatMessageManager.sendTextUpdate(this, row.speakerName, row.speakContent != null ? row.speakContent : "",
                    row.colorId != null ? row.colorId : 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionExpiredEvent event) {
        Toast.makeText(this, R.string.session_expired_relogin, Toast.LENGTH_LONG).show();
        LoginFragment.show(getSupportFragmentManager());
    }

    // ---- the record sides ----

    private void setUpSide(LayoutBottomRecordSideBinding side, int which) {
        RecordTapHelper.attachTapToRecord(side.recordSideRecordBtn, which, this);
        side.recordSideEdit.setOnClickListener(v -> showTextDialog(which));
        side.recordSidePhotoBtn.setOnClickListener(v -> choosePhoto(which));
    }

    private ImageButton recordButton(int side) {
        return (side == RecordTapHelper.SIDE_LEFT ? binding.mainBottomRecordLayout : binding.mainBottomRecordLayout2).recordSideRecordBtn;
    }

    /**
     * Both buttons are reset to the idle image and their pulses stopped before the recording side
     * is marked, so a change of side never leaves two buttons pulsing.
     */
    private void showRecordingState(MainViewModel.RecordingUiState state) {
        pulse.stopAll(recordButton(RecordTapHelper.SIDE_LEFT), recordButton(RecordTapHelper.SIDE_RIGHT));
        recordButton(RecordTapHelper.SIDE_LEFT).setImageResource(R.drawable.ic_record_record);
        recordButton(RecordTapHelper.SIDE_RIGHT).setImageResource(R.drawable.ic_record_record);
        binding.mainAudioWaveform.setActive(state.recording);
        if (state.recording) {
            recordButton(state.side).setImageResource(R.drawable.ic_record_pause);
            pulse.start(recordButton(state.side));
        }
    }

    @Override
    public boolean isSideRecording(int side) {
        return recordingSide == side;
    }

    @Override
    public void switchToSide(int side, Runnable onSwitched) {
        // The target side and its follow-up go to the view model before the transcriber is
        // stopped.
        viewModel.setSwitchingSide(side, onSwitched);
        SpeechTranscriber.INSTANCE.stop();
    }

    @Override
    public void onRecordTap(int side) {
        // A tap on the recording side stops it; any other tap starts a session only when the
        // transcriber is idle and free use allows it.
        if (isSideRecording(side)) {
            SpeechTranscriber.INSTANCE.stop();
            return;
        }
        if (SpeechTranscriber.INSTANCE.isBusy() || !mayRecord()) {
            return;
        }
        // Remembered so that the permission answer starts the same side.
        pendingSide = side;
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording(side);
            return;
        }
        // The microphone is explained first; the system prompt appears only on OK, and its answer
        // arrives in onRequestPermissionsResult.
        new AlertDialog.Builder(this)
                .setTitle(R.string.allow_mic)
                .setMessage(R.string.allow_mic_detail)
                .setPositiveButton(R.string.ok, (d, w) -> requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_MIC) {
            return;
        }
        // An empty result array, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording(pendingSide);
        } else {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    /** Free use: recording needs VIP or free time left. */
    private boolean mayRecord() {
        User user = User.getInstance();
        if (user.getVip() || user.getHasFreeTime()) {
            return true;
        }
        // A guest is not logged in or is logged in anonymously; guests are offered login and
        // everyone else the charge page.
        boolean guest = !user.getLogin() || user.isAnonymous();
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(guest ? R.string.trial_ended_login : R.string.no_available_time)
                .setPositiveButton(guest ? R.string.usr_login : R.string.charge, (d, w) -> {
                    if (guest) {
                        LoginFragment.show(getSupportFragmentManager());
                    } else {
                        Charge.showCharge(this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Always false after the dialog is shown, so recording does not start even if the user
        // then logs in or pays; the record button has to be tapped again.
        return false;
    }

    private void startRecording(int side) {
        if (!transcriberReady) {
            SpeechTranscriber.INSTANCE.onCreateWithActivity(this);
            transcriberReady = true;
        }
        // Set on every start so that this session's results reach this activity.
        SpeechTranscriber.INSTANCE.callback = this;
        pendingSide = side;
        SpeechTranscriber.INSTANCE.initAndStart(LanguageHelper.fromAppKeyWithName(speaks(side)),
                LanguageHelper.fromAppKeyWithToName(hears(side)));
    }

    @Override
    public void speechTranscribeBegin() {
        // The pending side becomes the recording side only now that the transcriber has actually
        // begun.
        recordingSide = pendingSide;
        sessionStart = new Date();
        sessionRows.clear();
        ChatItem header = new ChatItem();
        // Type 1 is a session header row: it has the side's colour and the start time but no text.
        header.type = 1;
        header.colorId = recordingSide == RecordTapHelper.SIDE_LEFT ? 1 : 2;
        header.speakTime = TIME_FORMAT.format(sessionStart);
        addRow(header);
        viewModel.setRecording(true, recordingSide);
        // Ads are kept busy for the whole session; endSession releases them.
        AdSdk.get().setBusy(true);
    }

    @Override
    public void speechTranscribePartialResult(String result) {
        runOnUiThread(() -> {
            // Partial results arriving after the session has ended are dropped.
            if (recordingSide == MainViewModel.RecordingUiState.SIDE_NONE) {
                return;
            }
            // The first partial result adds a live row, and later ones rewrite its text in place.
            if (liveRow == null) {
                liveRow = newRow(recordingSide, result);
                adapter.mDatas.add(liveRow);
                adapter.notifyItemInserted(adapter.mDatas.size() - 1);
                followNewRow();
            } else {
                liveRow.speakerName = result;
                adapter.notifyItemChanged(adapter.mDatas.indexOf(liveRow));
            }
            showInFloatingWindow(liveRow);
        });
    }

    @Override
    public void speechTranscribeSuccessResult(String result, List<ChatItemWord> words) {
        runOnUiThread(() -> {
            // A final result that comes after endSession has reset recordingSide falls back to the
            // side asked for last.
            int side = recordingSide == MainViewModel.RecordingUiState.SIDE_NONE ? pendingSide : recordingSide;
            // When a live row exists it becomes the final row, so the list gains no duplicate;
            // otherwise a fresh row is made.
            ChatItem row = liveRow != null ? liveRow : newRow(side, result);
            liveRow = null;
            row.speakerName = result;
            row.setWords(words);
            // Only a row not yet in the list is added, which happens when no partial result came
            // first.
            if (!adapter.mDatas.contains(row)) {
                adapter.mDatas.add(row);
                followNewRow();
            }
            adapter.notifyItemChanged(adapter.mDatas.indexOf(row));
            viewModel.insertItem(row);
            // A row's position in sessionRows is the index that speechTranscribeResultTranslated's
            // indices refer to.
            sessionRows.add(row);
            showInFloatingWindow(row);
            // Only languages that Tingwu.isTingWu rejects get a text translation here; other rows
            // are filled only through speechTranscribeResultTranslated.
            if (!Tingwu.isTingWu(LanguageHelper.fromAppKeyWithName(speaks(side)))) {
                translate(row, result);
            }
        });
    }

    @Override
    public void speechTranscribeResultTranslated(List<String> results, List<Integer> indices) {
        runOnUiThread(() -> {
            // Results and indices are paired by position, and an index outside the session's rows
            // is skipped: indices [0, 2] with three rows update the first and the third.
            for (int i = 0; i < results.size(); i++) {
                int index = indices.get(i);
                if (index >= 0 && index < sessionRows.size()) {
                    ChatItem row = sessionRows.get(index);
                    row.speakContent = results.get(i);
                    showUpdated(row);
                    showInFloatingWindow(row);
                }
            }
        });
    }

    @Override
    public void speechTranscribeRmsChanged(float rms) {
        runOnUiThread(() -> binding.mainAudioWaveform.setRms(rms));
    }

    @Override
    public void speechTranscribeError(String message) {
        runOnUiThread(this::endSession);
    }

    @Override
    public void speechTranscribeEnd(String wavPath) {
        // The same recording file is attached to every final row of the session; a null or empty
        // path leaves the rows as they are.
        if (wavPath != null && !wavPath.isEmpty()) {
            for (ChatItem row : sessionRows) {
                row.audioFilePath = wavPath;
                showUpdated(row);
            }
        }
        // sessionStart is null when no begin was seen or endSession has already run, and then no
        // time is reported.
        if (sessionStart != null) {
            User.httpUsedFreeTime(sessionStart);
        }
        endSession();
    }

    private void endSession() {
        // After destruction the activity's hold on the shared transcriber is dropped here;
        // onDestroy keeps it while a session runs so that this end still arrives.
        if (isDestroyed() && SpeechTranscriber.INSTANCE.callback == this) {
            SpeechTranscriber.INSTANCE.callback = null;
        }
        AdSdk.get().setBusy(false);
        recordingSide = MainViewModel.RecordingUiState.SIDE_NONE;
        sessionStart = null;
        // An unfinished live row is removed, so half-recognized text does not stay in the list.
        if (liveRow != null) {
            adapter.mDatas.remove(liveRow);
            adapter.notifyDataSetChanged();
            liveRow = null;
        }
        viewModel.onRecordingStopped();
    }

    // ---- rows ----

    private void addRow(ChatItem row) {
        adapter.mDatas.add(row);
        adapter.notifyItemInserted(adapter.mDatas.size() - 1);
        viewModel.insertItem(row);
        followNewRow();
    }

    private void showUpdated(ChatItem row) {
        // A row that is no longer shown, where indexOf gives -1, is still updated in the view
        // model.
        int position = adapter.mDatas.indexOf(row);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        viewModel.updateItem(row);
    }

    private void translate(ChatItem row, String text) {
        // Position 0 is passed and never read back here; showUpdated finds the row again by
        // indexOf.
        translationRepository.translateText(row, text, 0, new TranslationRepository.TranslateCallback() {
            @Override
            public void onSuccess(int position, ChatItem item) {
                runOnUiThread(() -> {
                    showUpdated(item);
                    showInFloatingWindow(item);
                });
            }

            @Override
            public void onFailed(int position, ChatItem item) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, R.string.translate_failed, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /** An edited text is stored, and translated again as a text translation. */
    private void retranslate(int position, String text) {
        // The edit is stored first, and the new translation runs only if the text translation
        // limit allows it, counting one use.
        ChatItem row = adapter.mDatas.get(position);
        viewModel.updateItem(row);
        if (mayTranslate(MineListItem.TEXT_TRANSLATE_COUNT_KEY, R.string.text_translate_limit_reached)) {
            countUse(MineListItem.TEXT_TRANSLATE_COUNT_KEY);
            translate(row, text);
        }
    }

    /** A new row shows at once, unless the user is reading above: then the badge counts it. */
    private void followNewRow() {
        // For example, two rows arriving during a touch show a badge of 2, and scrollToBottom
        // hides the badge and resets the count to 0.
        if (isTouchingList) {
            unread++;
            binding.scrollToBottomBadge.setText(String.valueOf(unread));
            binding.scrollToBottomContainer.setVisibility(View.VISIBLE);
        } else {
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        unread = 0;
        binding.scrollToBottomContainer.setVisibility(View.GONE);
        if (adapter.getItemCount() > 0) {
            binding.rcChatlist.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    // ---- text and photo translation ----

    /** Free use: text and photo translations are counted, up to MineListItem.FREE_USE_LIMIT each. */
    private boolean mayTranslate(String countKey, int limitReached) {
        // VIP users skip the count; once the stored count equals FREE_USE_LIMIT, the next use is
        // refused.
        if (User.getInstance().getVip() || count(countKey) < MineListItem.FREE_USE_LIMIT) {
            return true;
        }
        Toast.makeText(this, limitReached, Toast.LENGTH_SHORT).show();
        return false;
    }

    private static int count(String key) {
        String value = StorageHelper.getStorageTrendsTypeString(key);
        // Nothing stored counts as zero uses.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static void countUse(String key) {
        StorageHelper.saveStorageTrendsTypeString(key, String.valueOf(count(key) + 1));
    }

    private void showTextDialog(int side) {
        // The limit is checked when the dialog opens, but a use is counted only for a confirmed,
        // non-empty text.
        if (!mayTranslate(MineListItem.TEXT_TRANSLATE_COUNT_KEY, R.string.text_translate_limit_reached)) {
            return;
        }
        DialogEditTextBinding dialogBinding = DialogEditTextBinding.inflate(getLayoutInflater());
        DisplayUtils.configureDialogEditText(dialogBinding.etContent);
        // The hint names the language this side speaks.
        dialogBinding.etContent.setHint(speaks(side));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogBinding.getRoot()).create();
        dialogBinding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialogBinding.btnConfirm.setOnClickListener(v -> {
            String text = dialogBinding.etContent.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            ChatItem row = newRow(side, text);
            addRow(row);
            countUse(MineListItem.TEXT_TRANSLATE_COUNT_KEY);
            translate(row, text);
        });
        dialog.show();
    }

    private void choosePhoto(int side) {
        if (!mayTranslate(MineListItem.PHOTO_TRANSLATE_COUNT_KEY, R.string.photo_translate_limit_reached)) {
            return;
        }
        photoSide = side;
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_image_title)
                .setItems(new CharSequence[]{getString(R.string.take_photo), getString(R.string.select_from_gallery)}, (d, which) -> {
                    if (which == 0) {
                        // Each shot gets a new file name under the app's pictures folder, which is
                        // shared with the camera app through the FileProvider authority with write
                        // permission.
                        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
                        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_TAKE_PHOTO);
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot or pick stops here without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == REQUEST_TAKE_PHOTO && photoFile != null) {
                bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.image_fetch_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The side is copied into a local, so a later photo choice cannot change which side this
        // request's row gets.
        int side = photoSide;
        Toast.makeText(this, R.string.translating, Toast.LENGTH_SHORT).show();
        photoTranslateHelper.translate(this, bitmap, LanguageHelper.fromCodeWithName(speaks(side)),
                LanguageHelper.toCodeWithName(hears(side)), new PhotoTranslateHelper.PhotoTranslateCallback() {
            @Override
            public void onSuccess(String originalImagePath, String translatedImagePath) {
                // The row text is a fixed image label, and the two image paths carry the content.
                ChatItem row = newRow(side, getString(R.string.image_describe));
                row.isPhotoMessage = 1;
                row.originalImagePath = originalImagePath;
                row.translatedImagePath = translatedImagePath;
                addRow(row);
                // A photo use is counted only after a successful translation, while a text use is
                // counted on confirm.
                countUse(MineListItem.PHOTO_TRANSLATE_COUNT_KEY);
                // The upload's resulting addresses are not used.
                PhotoTranslateLogUploader.upload(originalImagePath, translatedImagePath, (originalUrl, translatedUrl) -> { });
            }

            @Override
            public void onError(String errorMessage) {
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoPasteImage() {
                Toast.makeText(MainActivity.this, R.string.photo_translate_no_paste, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- clear screen ----

    private void askClearScreen() {
        if (adapter.getItemCount() == 0) {
            Toast.makeText(this, R.string.list_already_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.clear_screen_title)
                .setMessage(R.string.clear_screen_message)
                .setPositiveButton(R.string.ok, (d, w) -> clearScreen())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void clearScreen() {
        // The copy is taken before clearing, so that undo restores exactly these rows.
        List<ChatItem> cleared = new ArrayList<>(adapter.mDatas);
        // The highest stored id among the shown rows marks where the clear ends, and rows without
        // an id are skipped: ids 3, 7 and null give 7.
        int maxId = 0;
        for (ChatItem item : cleared) {
            if (item.getId() != null) {
                maxId = Math.max(maxId, item.getId());
            }
        }
        viewModel.clearScreen(maxId);
        binding.clearUndoMessage.setText(R.string.clear_screen_done);
        binding.clearUndoAction.setText(R.string.undo);
        binding.clearUndoBanner.setVisibility(View.VISIBLE);
        // Undo hands the copied rows back to the view model; the banner stays up until undo is
        // tapped.
        binding.clearUndoAction.setOnClickListener(v -> {
            binding.clearUndoBanner.setVisibility(View.GONE);
            viewModel.restoreClearedScreen(cleared);
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FloatMessageManager.unregister(this, FloatMessageManager.ACTION_FLOAT_CLICK);
        adapter.onDestroy();
        // The callback is cleared only if it still points here, so another instance's callback is
        // left alone.
        if (SpeechTranscriber.INSTANCE.callback == this) {
            if (SpeechTranscriber.INSTANCE.isBusy()) {
                SpeechTranscriber.INSTANCE.stop(); // as the stop button: its end still comes here and charges the time
            } else {
                SpeechTranscriber.INSTANCE.callback = null;
            }
        }
    }
}

/*
 * Shows a transcript with its original lines, its translated lines or both, and plays the matching
 * audio file while highlighting the line that is currently being spoken. onCreate reads the lines,
 * the per-line start times, the audio path and the start position from the launching Intent, then
 * builds three lists of styled lines whose indexes line up with the time list. Playback position
 * reaches updateCurrentLineColor from four places: the repeating updateSeekBar task, seek bar
 * drags, the two 5-second buttons and switches of the text mode. updateCurrentLineColor then swaps
 * highlight spans in the TextView's text and asks scrollToHighlightedText to bring the line into
 * view. Shared state such as lastPlayedIndex, currentTextType, isSeekComplete and isUserScrolling
 * links these paths, and all of them run on the main thread through one Handler.
 */
package com.example.lingo.main.detail;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DetailActivity extends BaseActivity {

    protected final static String TAG = "DetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setupToolbarBackButton();
        // 初始化intent，colorId，backgroundColorSelected
        Intent intent = getIntent();
        // A missing "colorId" extra defaults to 1, which selects the theme color for highlights;
        // any other value selects the purple color.
        colorId = intent.getIntExtra("colorId", 1);
        backgroundColorSelected = colorId == 1 ? getResources().getColor(R.color.themeColor) : getResources().getColor(R.color.purpleColor);
        foregroundColorNormalOri = getResources().getColor(R.color.textBlack);
        foregroundColorNormalTrs = getResources().getColor(R.color.textBlack);

        // 获取标题、filePath、startTime、timeList、原文列表、译文列表
        String title = intent.getStringExtra("title");
        filePath = intent.getStringExtra("filePath");
        startTime = intent.getIntExtra("startTime", 0);
        // The list is kept untyped; timeAtMs reads each element as a millisecond value and treats
        // anything that is not a Number as 0.
        timeList = (ArrayList) intent.getSerializableExtra("timeList");
        ArrayList<String> textFromList = intent.getStringArrayListExtra("textFromList");
        // A missing extra becomes an empty list, so the loop below still runs over the other list.
        textFromList = textFromList == null ? new ArrayList<>() : textFromList;
        ArrayList<String> textToList = intent.getStringArrayListExtra("textToList");
        textToList = textToList == null ? new ArrayList<>() : textToList;

        // 设置toolbar的标题
        TextView toolbarTv = findViewById(R.id.toolbar_detail_title);
        toolbarTv.setText(title);


        // 取原文和译文列表中较长的长度
        int len = Math.max(textFromList.size(), textToList.size());

        // 为每行原文、译文以及两者合并的文本分别创建带样式的SpannableString
        for (int i = 0; i < len; i++) {
            // 处理原字符串tList中的各行字符串
            if (i < textFromList.size()) {
                // The trailing newline is appended afterwards through the builder, outside these
                // spans, so an original line "Hi" becomes "\nHi\n" with length 4.
                String cur = "\n" + textFromList.get(i);
                SpannableString spannableStringOri = new SpannableString(cur);
                // 设置原字符串的字体大小
                spannableStringOri.setSpan(new AbsoluteSizeSpan(TEXT_SIZE_SP, true), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置原字符串的字体
                spannableStringOri.setSpan(new StyleSpan(Typeface.NORMAL), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置原字符串的文本颜色为正常颜色
                spannableStringOri.setSpan(new ForegroundColorSpan(foregroundColorNormalOri), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(spannableStringOri); // 将文本添加到SpannableStringBuilder中
                ssb.append("\n"); // 在文本后面添加一个换行符
                oriResult.add(new SpannableString(ssb)); // 将已经添加好内容的ssb转换成SpannableString，然后添加到oriResult中
            } else {
                oriResult.add(new SpannableString("")); // 如果i超过原字符串范围，则将空字符串添加到oriResult中
            }

            // 处理vList中的译字符串
            if (i < textToList.size()) {
                // A translated line "你好" becomes "\n你好\n", also length 4, so the combined entry
                // for this pair would have length 8.
                String cur = "\n" + textToList.get(i) + "\n"; // 在译字符串前后添加换行符
                SpannableString spannableStringTrs = new SpannableString(cur); // 创建一个SpannableString对象
                // 设置译字符串的字体大小
                spannableStringTrs.setSpan(new AbsoluteSizeSpan(TEXT_SIZE_SP, true), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置译字符串的字体
                spannableStringTrs.setSpan(new StyleSpan(Typeface.NORMAL), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 设置译字符串的文本颜色为正常颜色
                spannableStringTrs.setSpan(new ForegroundColorSpan(foregroundColorNormalTrs), 0, cur.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                trsResult.add(spannableStringTrs);
            } else {
                trsResult.add(new SpannableString(""));
            }
            // Each combined line is the original block followed by the translated block, which is
            // why the highlight in the combined view can cover only the first
            // oriResult.get(i).length() characters of the entry.
            SpannableStringBuilder lineBuilder = new SpannableStringBuilder();
            if (i < oriResult.size()) {
                lineBuilder.append(oriResult.get(i));
            }
            if (i < trsResult.size()) {
                lineBuilder.append(trsResult.get(i));
            }
            allResult.add(new SpannableString(lineBuilder));
        }

        // 初始化组件
        nestedScrollView = findViewById(R.id.detail_scroll_view);
        textView = findViewById(R.id.detail_tv);

        // 一开始使用全部文本
        textViewSetText(allResult);
        // Highlights the line at startTime after a 300 ms delay, even when there is no audio file.
        handler.postDelayed(() -> updateCurrentLineColor(startTime), 300);

        // 添加页面滑动监听器
        nestedScrollView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 手指按下事件，开始滑动
                    isUserScrolling = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isUserScrolling = false;
                    break;
            }
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls
            // normally.
            return false;
        });

        // 完成更换结果按钮
        changeResultBtn = findViewById(R.id.detail_btn_type);
        changeResultBtn.setOnClickListener(view -> {
            // The mode is chosen by the button's current label and cycles original → translation →
            // all → original; currentTextType records the mode shown (0 all, 1 original, 2
            // translation).
            if (changeResultBtn.getText().toString().equals(getBaseContext().getString(R.string.detail_btn_ori))) {
                // 当前按钮显示为"原"，切换为"译"
                changeResultBtn.setText(R.string.detail_btn_trs);
                textViewSetText(trsResult);
                currentTextType = 2;
            } else if (changeResultBtn.getText().toString().equals(getBaseContext().getString(R.string.detail_btn_trs))) {
                // 当前按钮显示为"译"，切换为"全部"
                changeResultBtn.setText(R.string.detail_btn_all);
                textViewSetText(allResult);
                currentTextType = 0;
            } else {
                // 当前按钮显示为"全部"，切换为"原"
                changeResultBtn.setText(R.string.detail_btn_ori);
                textViewSetText(oriResult);
                currentTextType = 1;
            }
            // 重置 lastPlayedIndex
            lastPlayedIndex = -1;

            // 更新高亮位置
            if (filePath != null) {
                // Only done when there is an audio file, because the position comes from the
                // player; the repaint is posted with a 5 ms delay rather than run inside the click
                // handler.
                handler.postDelayed(() -> updateCurrentLineColor(mediaPlayer.getCurrentPosition()), 5);
            }
        });

        ImageButton shareButton = findViewById(R.id.detail_btn_share);
        shareButton.setOnClickListener(view -> {
            showPopupWindow(view);
        });

        // 播放相关组件
        mediaPlayer = new MediaPlayer();
        RelativeLayout bottomLayout = findViewById(R.id.detail_bottom);
        if (filePath != null) {
            try {
                // 设置音频文件路径
                mediaPlayer.setDataSource(filePath);
                // prepare() is synchronous; if it throws, the error is only reported in a toast
                // and the screen stays open.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // 处理异常
                Toast.makeText(this, "播放出错" + e.toString(), Toast.LENGTH_SHORT).show();
            }
            // 有音频文件路径，播放相关组件不需要隐藏
        } else {
            // 隐藏播放相关组件
            bottomLayout.setVisibility(View.GONE);

            // 调整文本的底边距
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nestedScrollView.getLayoutParams();
            // Converts 25 dp to pixels; for example, a density of 2.0 gives 50 px.
            layoutParams.bottomMargin = (int) (25 * getResources().getDisplayMetrics().density); // 设置25dp的底边距，将dp转换为像素值
            nestedScrollView.setLayoutParams(layoutParams);
        }

        seekBar = findViewById(R.id.detail_seekBar);
        tvCurrentTime = findViewById(R.id.detail_tvCurrentTime);
        tvTotalTime = findViewById(R.id.detail_tvTotalTime);

        // 设置音频准备监听器
        mediaPlayer.setOnPreparedListener(mp -> {
            tvTotalTime.setText(formatTime(mediaPlayer.getDuration()));
            seekBar.setMax(mediaPlayer.getDuration());
            // 设置音频开始时间
            int seekToPos = Math.min(startTime, mediaPlayer.getDuration());
            // Cleared before every seek so playAudio knows to wait for OnSeekComplete before
            // starting.
            isSeekComplete = false;
            mediaPlayer.seekTo(seekToPos);
            seekBar.setProgress(seekToPos);
            tvCurrentTime.setText(formatTime(seekToPos));
        });

        // 设置监听跳转是否完成
        mediaPlayer.setOnSeekCompleteListener(mp -> isSeekComplete = true);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, "播放出错", Toast.LENGTH_SHORT).show();
            // ic_record_pause is the icon shown while not playing; returning false lets
            // MediaPlayer go on to call the completion listener as well.
            playBtn.setImageResource(R.drawable.ic_record_pause);
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> playBtn.setImageResource(R.drawable.ic_record_pause));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made in code (from updateSeekBar or the buttons) are ignored
                // here, so only drags seek the player.
                if (fromUser) {
                    isSeekComplete = false;
                    mediaPlayer.seekTo(progress);
                    tvCurrentTime.setText(formatTime(progress));

                    // 更新当前播放位置对应的文本颜色
                    updateCurrentLineColor(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updates during a drag so they do not move the thumb back to
                // the player position.
                handler.removeCallbacks(updateSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 更新当前播放位置的进度
                handler.post(updateSeekBar);
            }
        });

        // 播放按钮
        playBtn = findViewById(R.id.detail_play_btn);
        playBtn.setOnClickListener(view -> {
            if (mediaPlayer.isPlaying()) {
                pauseAudio();
            } else {
                playAudio();
            }
        });

        // 后退按钮
        ImageButton add5Btn = findViewById(R.id.detail_add5_btn);
        add5Btn.setOnClickListener(view -> {
            // Seeks 5000 ms back, clamped at 0; for example, at 3200 ms the target is 0.
            int seekBarTime = Math.max(mediaPlayer.getCurrentPosition() - 5000, 0);
            isSeekComplete = false;
            mediaPlayer.seekTo(seekBarTime);
            seekBar.setProgress(seekBarTime);
            tvCurrentTime.setText(formatTime(seekBarTime));
            updateCurrentLineColor(seekBarTime);
        });

        // 前进按钮
        ImageButton minus5Btn = findViewById(R.id.detail_minus5_btn);
        minus5Btn.setOnClickListener(view -> {
            // Seeks 5000 ms forward, clamped at the duration; for example, at 58000 ms of a 60000
            // ms file the target is 60000.
            int seekBarTime = Math.min(mediaPlayer.getCurrentPosition() + 5000, mediaPlayer.getDuration());
            isSeekComplete = false;
            mediaPlayer.seekTo(seekBarTime);
            seekBar.setProgress(seekBarTime);
            tvCurrentTime.setText(formatTime(seekBarTime));
            updateCurrentLineColor(seekBarTime);
        });
    }

    /**
     * If a seek is still pending, starting playback waits until it completes. The listener set in
     * onCreate is replaced for that one seek, then put back.
     */
    private void playAudio() {
        // isSeekComplete is false right after any seekTo, including the start-position seek in the
        // prepared listener, so a tap during a seek defers start() to the seek-complete callback.
        if (!isSeekComplete) {
            mediaPlayer.setOnSeekCompleteListener(mp -> {
                isSeekComplete = true;
                // Restores the plain listener first, so later seeks only set the flag and do not
                // start playback again.
                mediaPlayer.setOnSeekCompleteListener(mp1 -> isSeekComplete = true);
                mediaPlayer.start();
                playBtn.setImageResource(R.drawable.ic_record_record);
                // Starts the update loop in updateSeekBar, which keeps reposting itself every 400
                // ms while playing.
                handler.post(updateSeekBar);
            });
        } else {
            mediaPlayer.start();
            playBtn.setImageResource(R.drawable.ic_record_record);
            handler.post(updateSeekBar);
        }
    }

    private void pauseAudio() {
        mediaPlayer.pause();
        playBtn.setImageResource(R.drawable.ic_record_pause);
        // Removing the pending callback stops the update loop; without it, one more run would
        // happen but would see isPlaying false and stop.
        handler.removeCallbacks(updateSeekBar);
    }

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private ImageButton playBtn;
    /**
     * Bound to the main looper, so every posted update runs on the UI thread where the views and
     * spans are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private NestedScrollView nestedScrollView;
    private TextView textView;
    private TextView changeResultBtn;
    /**
     * Styled original lines, one entry per transcript line; empty entries pad a shorter list so
     * indexes stay aligned.
     */
    private ArrayList<SpannableString> oriResult = new ArrayList<>();
    private ArrayList<SpannableString> trsResult = new ArrayList<>();
    /**
     * Each entry is oriResult.get(i) followed by trsResult.get(i), so entry lengths are the sum of
     * both.
     */
    private ArrayList<SpannableString> allResult = new ArrayList<>();
    private int colorId = 1;
    private int backgroundColorSelected;
    private int foregroundColorNormalOri;
    private int foregroundColorNormalTrs;
    private String filePath;
    private int startTime;

    private ArrayList timeList;


    /**
     * 0 shows allResult, 1 shows oriResult, 2 shows trsResult; updateCurrentLineColor uses it to
     * pick which list of lengths to sum for offsets.
     */
    private int currentTextType = 0;

    private static final int TEXT_SIZE_SP = 15;
    /**
     * Index of the line currently highlighted, or -1 when none is; used to skip repeated work and
     * to find the old span range to clear.
     */
    private int lastPlayedIndex = -1;

    private boolean isUserScrolling = false;
    /**
     * Starts false, so a play tap before the first seek completes waits for OnSeekComplete.
     */
    private boolean isSeekComplete = false;
    /**
     * Casts the element with intValue, so a Long or Double value is truncated; for example, 1500.7
     * gives 1500.
     */
    private int timeAtMs(int index) {
        // 取出时间列表中指定位置的毫秒值，越界或非数字时返回0
        if (timeList == null || index < 0 || index >= timeList.size()) return 0;
        Object obj = timeList.get(index);
        if (obj instanceof Number) return ((Number) obj).intValue();
        return 0;
    }

    /**
     * Finds the line for a position in milliseconds, moves the highlight from the previous line to
     * it, and scrolls it into view. timeList is expected in ascending order: the loop stops at the
     * first start time after progress.
     */
    private void updateCurrentLineColor(int progress) {
        if (isUserScrolling) {
            return; // 如果用户正在滑动页面，跳过更新高亮
        }
        if (timeList == null) {
            return;
        }

        // 没有文本时不需要更新
        if (allResult.isEmpty() || oriResult.isEmpty() || trsResult.isEmpty()) {
            return;
        }

        if (currentTextType == 0) {
            // 更新全文文本
            int currentIndex = -1;
            int currentOffset = 0;
            // Picks the last line whose start time is at or before progress and sums the lengths
            // of the lines before it. Example: times 0, 3000, 6000, line lengths 10, 12, 8,
            // progress 4000 → i=0 passes, i=1 passes and adds 10, i=2 breaks; the line is 1 at
            // offset 10.
            for (int i = 0; i < timeList.size(); i++) {
                if (progress >= timeAtMs(i)) {
                    currentIndex = i;
                    if (i >= 1) {
                        currentOffset += allResult.get(i - 1).length();
                    }
                } else {
                    break;
                }
            }
            // Unchanged line means the spans are already correct, so the 400 ms updates cost
            // nothing between line changes.
            if (currentIndex == lastPlayedIndex) {
                return;
            }
            int previousIndex = lastPlayedIndex;
            lastPlayedIndex = currentIndex;
            CharSequence chars = textView.getText();
            Spannable spannable;
            // textViewSetText sets the text as SPANNABLE, so normally it is edited in place; the
            // fallback wraps and reinstalls the text so the spans below take effect.
            if (chars instanceof Spannable) {
                spannable = (Spannable) chars;
            } else {
                spannable = new SpannableString(chars);
                textView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
            int endOffset = 0;
            if (previousIndex >= 0 && previousIndex < allResult.size()) {
                int lastOffset = 0;
                // The old line's offset is recomputed from the lengths because only its index was
                // saved.
                for (int i = 0; i < previousIndex; i++) {
                    lastOffset += allResult.get(i).length();
                }
                // Only the original part of the combined entry was highlighted, so only that range
                // is cleared.
                int lastEndOffset = lastOffset + oriResult.get(previousIndex).length();

                // 清除之前文本的背景颜色和前景色为白色的ForegroundColorSpan
                BackgroundColorSpan[] bgColorSpans = spannable.getSpans(lastOffset, lastEndOffset, BackgroundColorSpan.class);
                for (BackgroundColorSpan span : bgColorSpans) {
                    spannable.removeSpan(span);
                }
                ForegroundColorSpan[] fgColorSpans = spannable.getSpans(lastOffset, lastEndOffset, ForegroundColorSpan.class);
                for (ForegroundColorSpan span : fgColorSpans) {
                    // Only white spans are removed, because that color marks the highlight; the
                    // normal-color span set at build time stays.
                    if (span.getForegroundColor() == Color.WHITE) {
                        spannable.removeSpan(span);
                    }
                }

                // 设置之前文本的前景色为原始颜色
                // Adds a normal-color span so the old line is no longer shown in white.
                spannable.setSpan(new ForegroundColorSpan(foregroundColorNormalOri), lastOffset, lastEndOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 设置当前文本的背景颜色和前景色为白色
            if (currentIndex >= 0) {
                // In the example, if oriResult.get(1) has length 6, characters 10 to 16 get the
                // selected background and white text.
                endOffset = currentOffset + oriResult.get(currentIndex).length();
                spannable.setSpan(new BackgroundColorSpan(backgroundColorSelected), currentOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), currentOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 刷新TextView
            textView.invalidate();

            // 滚动页面到高亮文本
            scrollToHighlightedText(currentOffset, endOffset);
        } else {
            // 更新译文或原文
            ArrayList<SpannableString> curResult;
            int currentIndex = -1;
            int currentOffset = 0;
            // The same lookup as in the combined view, but the offsets are summed from oriResult
            // (mode 1) or trsResult (mode 2) lengths, matching whichever list is displayed.
            for (int i = 0; i < timeList.size(); i++) {
                if (progress >= timeAtMs(i)) {
                    currentIndex = i;
                    if (currentTextType == 1) {
                        if (i >= 1) {
                            currentOffset += oriResult.get(i - 1).length();
                        }
                    } else {
                        if (i >= 1) {
                            currentOffset += trsResult.get(i - 1).length();
                        }
                    }
                } else {
                    break;
                }
            }
            if (currentIndex == lastPlayedIndex) {
                return;
            }
            int previousIndex = lastPlayedIndex;
            lastPlayedIndex = currentIndex;

            // 更新原文或译文文本
            CharSequence chars = textView.getText();
            Spannable spannable;
            if (chars instanceof Spannable) {
                spannable = (Spannable) chars;
            } else {
                spannable = new SpannableString(chars);
                textView.setText(spannable, TextView.BufferType.SPANNABLE);
            }
            int endOffset = 0;
            // Unlike the combined branch, the whole entry of the displayed list is cleared and
            // recolored here, since each entry is the full line.
            if (previousIndex >= 0) {
                if (currentTextType == 1) {
                    curResult = oriResult;
                } else {
                    curResult = trsResult;
                }
                int lastOffset = 0;
                for (int i = 0; i < previousIndex; i++) {
                    lastOffset += curResult.get(i).length();
                }
                int lastEndOffset = lastOffset + curResult.get(previousIndex).length();

                // 清除之前文本的背景颜色和前景色为白色的ForegroundColorSpan
                BackgroundColorSpan[] bgColorSpans = spannable.getSpans(lastOffset, lastEndOffset, BackgroundColorSpan.class);
                for (BackgroundColorSpan span : bgColorSpans) {
                    spannable.removeSpan(span);
                }
                ForegroundColorSpan[] fgColorSpans = spannable.getSpans(lastOffset, lastEndOffset, ForegroundColorSpan.class);
                for (ForegroundColorSpan span : fgColorSpans) {
                    if (span.getForegroundColor() == Color.WHITE) {
                        spannable.removeSpan(span);
                    }
                }

                // 设置之前文本的前景色为原始颜色
                int originalColor = currentTextType == 1 ? foregroundColorNormalOri : foregroundColorNormalTrs;
                spannable.setSpan(new ForegroundColorSpan(originalColor), lastOffset, lastEndOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 设置当前文本的背景颜色和前景色为白色
            if (currentIndex >= 0) {
                // The highlight covers the whole entry, so in these modes the surrounding newlines
                // are highlighted too.
                endOffset = currentOffset + (currentTextType == 1 ? oriResult.get(currentIndex).length() : trsResult.get(currentIndex).length());
                spannable.setSpan(new BackgroundColorSpan(backgroundColorSelected), currentOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), currentOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 刷新TextView
            textView.invalidate();

            // 滚动页面到高亮文本
            scrollToHighlightedText(currentOffset, endOffset);
        }

    }


    /**
     * Scrolls only when the range is partly outside the visible area: up so its first line sits at
     * the top, or down so its last line sits at the bottom. Before the TextView has been laid out,
     * getLayout() returns null and no scrolling happens.
     */
    private void scrollToHighlightedText(int startOffset, int endOffset) {
        // 获取高亮文本的起始位置和结束位置
        Layout layout = textView.getLayout();
        if (layout == null) {
            return;
        }
        int startLine = layout.getLineForOffset(startOffset);
        int endLine = layout.getLineForOffset(endOffset);
        int startLineTop = layout.getLineTop(startLine);
        int endLineBottom = layout.getLineBottom(endLine);
        // Layout line positions are relative to the TextView; this comparison treats them as
        // scroll-view coordinates, which holds when the TextView starts at the top of the scroll
        // content.
        int scrollY = nestedScrollView.getScrollY();
        int screenHeight = nestedScrollView.getHeight();

        // 检查高亮文本是否在可视区域
        if (startLineTop < scrollY) {
            // 高亮文本在可视区域上方，向上滚动页面
            nestedScrollView.smoothScrollTo(0, startLineTop);
        } else if (endLineBottom > scrollY + screenHeight) {
            // 高亮文本在可视区域下方，向下滚动页面
            nestedScrollView.smoothScrollTo(0, endLineBottom - screenHeight);
        }
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives "02:05" and 3600000 ms gives "60:00".
     */
    private String formatTime(int milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // After release the player is set to null, so a pending updateSeekBar run sees null
            // and stops.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(updateSeekBar);
    }

    private Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            // Stops reposting itself as soon as the player is paused, completed or released, which
            // ends the loop without an explicit remove.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                tvCurrentTime.setText(formatTime(currentPosition));
                // Reposted before the highlight update, so the 400 ms cadence does not depend on
                // how long that update takes.
                handler.postDelayed(this, 400);
                updateCurrentLineColor(currentPosition);
            }
        }
    };

    private void showPopupWindow(View anchorView) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.detail_share_dialog, null);
        // The last argument makes the popup focusable; with the transparent background and outside
        // touches enabled, a tap outside dismisses it.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景颜色透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A negative x offset of the popup's measured width plus 20 px places it to the left of
        // the share button, 20 px below it.
        int xOffset = -popupView.getMeasuredWidth() - 20;
        int yOffset = 20;
        popupWindow.showAsDropDown(anchorView, xOffset, yOffset);

        View shareButton = popupView.findViewById(R.id.menu_share);
        shareButton.setOnClickListener(view -> {
            if (filePath == null) {
                Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            File audioFile = new File(filePath);
            if (audioFile.exists()) {
                // The file is shared as a content URI from FileProvider under the authority
                // "<package>.fileprovider", not as a raw file path.
                Uri audioUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", audioFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");

                // 附加音频Uri并授予读取权限
                shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                // The grant flag together with the ClipData lets the app the user picks read the
                // URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setClipData(ClipData.newUri(getContentResolver(), "Audio File", audioUri));

                try {
                    startActivity(Intent.createChooser(shareIntent, "分享音频"));
                } catch (Exception e) {
                    Toast.makeText(this, "无法分享音频", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
                // When the file is missing, the popup stays open, because this return skips the
                // dismiss below; the null-path check above does the same.
                return;
            }
            popupWindow.dismiss();
        });

        TextView copyBtn = popupView.findViewById(R.id.menu_copy);
        // The label is set once when the popup is built and shows the action a tap will perform:
        // turn copying off when the text is selectable, on otherwise.
        if (textView.isTextSelectable()) {
            copyBtn.setText(getResources().getText(R.string.detail_close_copy));
        } else {
            copyBtn.setText(getResources().getText(R.string.detail_share_copy));
        }
        copyBtn.setOnClickListener(view -> {
            if (textView.isTextSelectable()) {
                // 如果文本可选定，关闭复制功能
                textView.setTextIsSelectable(false);
                textView.clearFocus(); // 清除焦点

                // 如果有选中的文本，清除选择
                CharSequence text = textView.getText();
                if (text instanceof Spannable) {
                    Selection.removeSelection((Spannable) text);
                }

                // 消费长按事件，防止长按弹出菜单
                textView.setOnLongClickListener(v -> true);

                Toast.makeText(this, "复制功能已关闭", Toast.LENGTH_SHORT).show();
            } else {
                // 如果文本不可选定，开启复制功能
                textView.setTextIsSelectable(true);
                // Removing the listener lets the long press reach the selectable text again, which
                // opens the selection handles.
                textView.setOnLongClickListener(null); // 移除长按监听器

                Toast.makeText(this, "长按文字可以复制", Toast.LENGTH_SHORT).show();
            }
            popupWindow.dismiss();
        });

    }

    /**
     * Concatenates the lines in order, so the character offset of line i is the sum of the earlier
     * entries' lengths, the same sum updateCurrentLineColor computes. The SPANNABLE buffer type
     * lets later span changes be made on the text in place.
     */
    private void textViewSetText(ArrayList<SpannableString> lines) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SpannableString sp : lines) {
            builder.append(sp);
        }
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }
}

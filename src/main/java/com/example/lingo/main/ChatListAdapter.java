/*
 * Binds a list of ChatItem rows as headers (type 1), photo rows or text rows, and drives sound
 * from the text rows. The name icon plays the row's recorded audio through one shared MediaPlayer,
 * and Handler tasks timed from the row's word list highlight each word of the speaker name in
 * turn; the content icon reads the translated text aloud through Speech. The fields
 * speakingString, lastPlayingHolder, the last animated icons and highlightTasks record what is
 * playing, so a new click can stop it and late callbacks from a replaced playback can detect that
 * and skip. Tapping a text row or header gathers the run of rows between headers and opens
 * DetailActivity, while photo rows open a full-screen preview. Callers replace data through
 * updateData and call onStop and onDestroy to halt sound.
 */
package com.example.lingo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.lingo.R;
import com.example.lingo.main.detail.DetailActivity;
import com.example.lingo.main.nui.SpeechTranscriber;
import com.example.lingo.main.stickyheaders.AdapterDataProvider;
import com.example.lingo.utils.AudioPlayerManager;
import com.example.lingo.utils.DisplayUtils;
import com.example.lingo.utils.ImagePreviewDialog;
import com.example.lingo.utils.LGEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.gotev.speech.Speech;
import net.gotev.speech.TextToSpeechCallback;

/**
 * The AdapterDataProvider side only hands out mDatas through getAdapterData.
 */
public class ChatListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterDataProvider {

    /**
     * getItemViewType returns one of these, and onCreateViewHolder maps each to its own layout and
     * holder class.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PHOTO_ITEM = 1;
    private static final int TYPE_HEADER = 3;

    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy; updateData and the edit dialog change it in
     * place, and getAdapterData returns it, so outside code sees every change.
     */
    public List<ChatItem> mDatas;
    private OnItemClickListener editOnItemClickListener;

    /**
     * Text of what is playing: the speaker name while recorded audio plays, the translated content
     * while text-to-speech runs, or empty after a toggle-off. Callbacks compare it with the row's
     * shown name to tell whether their playback is still current.
     */
    private String speakingString = "";
    /**
     * The two icons last set animating, kept so stopLastGif can put them back to their static
     * images before anything new plays.
     */
    private ImageView speakingNameView;
    private ImageView speakingContentView;
    /**
     * Row whose speaker name carries the word highlight; its text is reset when that audio is
     * stopped or replaced. It stays null until the first audio click.
     */
    private MyViewHolder lastPlayingHolder;

    /**
     * One player shared through AudioPlayerManager; all rows reuse it, and onDestroy stops it
     * through the manager.
     */
    private final MediaPlayer mediaPlayer = AudioPlayerManager.getInstance()
            .getMediaPlayer();
    /**
     * Every word task and end task posted for the current audio playback, kept so all of them can
     * be removed together when playback is stopped or replaced.
     */
    private final List<Runnable> highlightTasks = new ArrayList<>();
    /**
     * Posts to the main looper, so the highlight tasks change views on the UI thread.
     */
    private Handler highlightHandler = new Handler(Looper.getMainLooper());

    /**
     * The listener is told the position and new text after the edit dialog saves a changed speaker
     * name.
     */
    public void setOnItemClickListener(OnItemClickListener editOnItemClickListener) {
        this.editOnItemClickListener = editOnItemClickListener;
    }

    public ChatListAdapter(Context context, List<ChatItem> chatItems) {
        this.mContext = context;
        this.mDatas = chatItems;
        // One inflater built from the context serves every row.
        this.inflater = LayoutInflater.from(context);
        // Speech is initialised here; onStop, onDestroy and the click handlers use its shared
        // instance.
        Speech.init(context, context.getPackageName());
    }

    /**
     * 方法检查设备是否连接了耳机或蓝牙设备
     * @param context
     * @return 如果连接，则返回true；否则返回false
     */
    private boolean isHeadphonesConnected(Context context) {
        // Only a wired headset or a Bluetooth A2DP route counts; any other output, such as the
        // phone speaker, gives false, which makes both audio click handlers show a dialog instead
        // of playing while transcription runs.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Resets the animated icons and stops text-to-speech, but leaves the MediaPlayer and any
     * posted highlight tasks running; any exception from Speech is dropped.
     */
    public void onStop() {
        stopLastGif();
        try {
            Speech.getInstance().stopTextToSpeech();
        } catch (Exception e) {
            // 这里可以选择什么都不做，或者记录异常日志，或者展示一个简单的错误提示
        }
    }

    /**
     * Shuts the Speech engine down, then stops the shared player through AudioPlayerManager; the
     * Speech call is wrapped so a failure there still lets the player stop.
     */
    public void onDestroy() {
        try {
            Speech.getInstance().shutdown();
        } catch (Exception e) {
            // 这里可以选择什么都不做，或者记录异常日志，或者展示一个简单的错误提示
        }
        AudioPlayerManager.getInstance().stop();
    }

    /**
     * The snapshot is taken before mDatas is cleared, because DiffUtil reads the old items while
     * computing and mDatas is refilled in place. The diff is computed first, the list is swapped,
     * and only then are the changes dispatched, so RecyclerView sees positions that match the new
     * contents.
     */
    public void updateData(List<ChatItem> newData) {
        List<ChatItem> oldData = new ArrayList<>(mDatas);  // 保存旧数据
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatItemDiffCallback(oldData, newData));
        mDatas.clear();
        mDatas.addAll(newData);  // 更新数据
        diffResult.dispatchUpdatesTo(this);  // 更新RecyclerView
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Layouts are inflated with attachToRoot false, since RecyclerView attaches the row
        // itself.
        if (viewType == TYPE_ITEM) {
            // 加载原样式的视图（文字类型）
            itemView = inflater.inflate(R.layout.rc_chat_item_layout, parent, false);
            return new MyViewHolder(itemView);
        } else if (viewType == TYPE_PHOTO_ITEM) {
            // 加载新的照片样式视图（照片类型）
            itemView = inflater.inflate(R.layout.rc_chat_photo_item_layout,
                    parent, false);
            return new PhotoViewHolder(itemView);
        } else if(viewType == TYPE_HEADER) {
                itemView = inflater.inflate(R.layout.rc_chat_header,
                        parent, false);
                return new HeaderViewHolder(itemView);
        }
        return null;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows the view type, so each branch reads the item at position as
        // text, photo or header data.
        if (holder instanceof
                MyViewHolder) {
            // 文字类型（TYPE_ITEM）处理逻辑
            ChatItem chatItem = mDatas.get(position);
            MyViewHolder myHolder = (MyViewHolder) holder;

            // The speaker name is the text the audio highlight marks and the edit dialog changes;
            // binding sets it fresh from the item, replacing any highlight left on a recycled
            // holder.
            myHolder.speakername.setText(chatItem.getSpeakerName());
            myHolder.speakcontent.setText(chatItem.getSpeakContent());
            // The position is read when tapped, and jumpToDetail opens the block of rows around
            // it.
            myHolder.layout.setOnClickListener(v -> {
                int adapterPosition = myHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    jumpToDetail(adapterPosition);
                }
            });

            // colorId 1 puts the bubble on the left with the default name background; any other
            // value puts it on the right with the purple one. Both the content gravity and the
            // gravity within the parent are set, so a recycled holder loses the previous row's
            // side.
            if (chatItem.getColorId() == 1) {
                myHolder.layoutName.setBackgroundResource(R.drawable.shape_chat_speakname_bg);
                myHolder.layout.setGravity(Gravity.START);
            } else {
                myHolder.layoutName.setBackgroundResource(R.drawable.shape_chat_speakname_purple_bg);
                myHolder.layout.setGravity(Gravity.END);
            }

            // The cast holds only while the row's parent inside the item layout is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myHolder.layout.getLayoutParams();
            layoutParams.gravity = (chatItem.getColorId())== 1 ? Gravity.LEFT
                    : Gravity.RIGHT;
            myHolder.layout.setLayoutParams(layoutParams);

            // The audio icon shows only when the file exists on disk and the item has a word list,
            // since playback times come from the words; INVISIBLE keeps its space so the row
            // layout does not shift.
            boolean hasAudio = chatItem.audioFilePath != null &&
                    new File(chatItem.audioFilePath).exists();
            myHolder.nameGif.setVisibility(hasAudio && chatItem.getWords() != null ?
                    View.VISIBLE : View.INVISIBLE);

            // Toggles the row's recorded audio: a second tap on the same speaker name stops it,
            // and a tap on another row switches to that row.
            myHolder.nameGif.setOnClickListener(
                    new View.OnClickListener() {
                        @SuppressLint({ "RestrictedApi", "SetTextI18n" })
                        @Override
                        public void onClick(View v) {
                            // 检查是否正在录音，且耳机是否已连接
                            if (SpeechTranscriber.isTranscribing && !isHeadphonesConnected(mContext)) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("\u63d0\u793a")
                                        .setMessage("\u6b63\u5728\u5f55\u97f3\uff0c\u5efa\u8bae\u4f7f\u7528\u8033\u673a\u64ad\u653e\uff0c\u5426\u5219\u5916\u653e\u7684\u58f0\u97f3\u4f1a\u88ab\u5f55\u5165\u5f71\u54cd\u8bc6\u522b\u6548\u679c")
                                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 对话框消失
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                return; // 提前结束方法执行
                            }

                            // Any text-to-speech is stopped first so only one sound plays at a
                            // time.
                            stopLastGif();
                            if (Speech.getInstance().isSpeaking()) {
                                Speech.getInstance().stopTextToSpeech();
                            }

                            // Rows are matched by speaker name text, so two rows with identical
                            // names count as the same row here, and tapping either stops the one
                            // playing.
                            if (mediaPlayer.isPlaying() &&
                                    Objects.equals(speakingString, chatItem.getSpeakerName())) {
                                mediaPlayer.stop();
                                speakingString = "";
                                for (Runnable task : highlightTasks) {
                                    highlightHandler.removeCallbacks(task);
                                }
                                highlightTasks.clear();
                                // Converting the shown text to a String drops its
                                // BackgroundColorSpan, so setting it back clears the highlight but
                                // keeps the words.
                                String recoveredTitle = lastPlayingHolder.speakername.getText().toString();
                                lastPlayingHolder.speakername.setText(recoveredTitle);
                            } else {
                                // The last playback's tasks go, even if its audio already ended,
                                // so its end task can't stop this one.
                                for (Runnable task : highlightTasks) {
                                    highlightHandler.removeCallbacks(task);
                                }
                                highlightTasks.clear();
                                // 正在播放其他人的声音
                                if (mediaPlayer.isPlaying() && !Objects.equals(speakingString, chatItem.getSpeakerName())) {
                                    String recoveredTitle = lastPlayingHolder.speakername.getText().toString();
                                    lastPlayingHolder.speakername.setText(recoveredTitle);
                                }
                                // These are set before playback starts so the new tasks and the
                                // listeners below see this row as current.
                                lastPlayingHolder = myHolder;
                                speakingNameView = myHolder.nameGif;
                                speakingString = chatItem.getSpeakerName();
                                // 找到words最后的结束时间和最开始的开始时间
                                int startTime = -1;
                                int endTime = -1;
                                for (ChatItemWord item : chatItem.getWords()) {
                                    if (startTime == -1) {
                                        startTime = (int) item.startTime;
                                    }
                                    endTime = (int) item.endTime;
                                }
                                // Playback continues through the listeners below: onPrepared seeks
                                // to the first word, and onSeekComplete starts the sound and
                                // schedules the highlight.
                                playWavWithMediaPlayer(chatItem.getAudioFilePath());
                                // Each click replaces the listeners on the shared player, so only
                                // the latest row's callbacks run. The check skips cleanup when
                                // another name is now current or the shown name no longer matches.
                                mediaPlayer.setOnCompletionListener(
                                        new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                if (!Objects.equals(speakingString,
                                                        myHolder.speakername.getText().toString())) {
                                                    return;
                                                }
                                                stopGif(myHolder.nameGif,
                                                        R.mipmap.title_speak_stic);
                                                myHolder.speakername.setText(chatItem.speakerName);
                                            }
                                        });
                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        // Returning false lets MediaPlayer go on to call the
                                        // completion listener, which resets the icon and name.
                                        Toast.makeText(myHolder.nameGif.getContext(),
                                                "\u64ad\u653e\u51fa\u9519", Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                });
                                // The end task fires this long after playback starts, at the last
                                // word's end: with words from 1200 to 3000 it runs 1800 ms in,
                                // stopping the player even if the file runs longer.
                                final int delayTime = endTime - startTime;  // 按时间依次添加到handler
                                final int startOffset = startTime;
                                // Seek completion starts the sound, switches the icon to its
                                // animation and posts one task per word at its start time minus
                                // startOffset, so with startOffset 1200 a word starting at 2300 is
                                // highlighted 1100 ms after playback begins.
                                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                    @Override
                                    public void onSeekComplete(MediaPlayer mp) {
                                        mp.start();
                                        // 启动 gif
                                        startGif(myHolder.nameGif, R.mipmap.title_speak);
                                        // Shared by this playback's word tasks so each search for
                                        // a word starts after the previous match; a fresh counter
                                        // per seek restarts matching from the start of the name.
                                        AtomicInteger lastTextIndex = new AtomicInteger();
                                        for (ChatItemWord chatItemWord : chatItem.getWords()) {
                                            // The lambda reads the speakingString field when it
                                            // runs, not when posted, so a task from a replaced
                                            // playback sees the new value and updateSpeakerName
                                            // skips.
                                            Runnable newTask = () -> updateSpeakerName(chatItemWord, speakingString, myHolder, lastTextIndex, chatItem, startOffset);
                                            highlightTasks.add(newTask);
                                            highlightHandler.postDelayed(newTask, (long) (chatItemWord.startTime - startOffset));
                                        }

                                        // Runs at the last word's end: the player stops, and if
                                        // this row is still current its icon goes static and its
                                        // name loses the highlight.
                                        Runnable endTask = new Runnable() {
                                            @Override
                                            public void run() {
                                                mediaPlayer.stop();
                                                if (!Objects.equals(speakingString, myHolder.speakername.getText().toString())) {
                                                    return;
                                                }

                                                stopGif(myHolder.nameGif, R.mipmap.title_speak_stic);
                                                myHolder.speakername.setText(chatItem.speakerName);
                                            }
                                        };

                                    // Kept with the word tasks so a toggle-off or a new click can
                                    // cancel the end task too.
                                    highlightTasks.add(endTask);
                                    highlightHandler.postDelayed(endTask, delayTime);
                                    }
                                });
                                // Seeks to the first word's start; a start at or past the file's
                                // length falls back to 0. For startOffset 5000 and duration 4000
                                // the seek goes to 0, while the word tasks keep their delays
                                // relative to 5000.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        int duration = mp.getDuration();
                                        if (startOffset >= duration) {
                                            Log.w("ChatListAdapter", "startTime=" + startOffset + " \u8d85\u51fa\u97f3\u9891\u65f6\u957f=" + duration + "\uff0c\u4ece 0 \u5f00\u59cb\u64ad\u653e");
                                            mp.seekTo(0);
                                        } else {
                                            mp.seekTo(startOffset);
                                        }
                                    }
                                });
                            }
                        }
                    });

            // Toggles text-to-speech of the translated text; a second tap on the same content
            // stops it.
            myHolder.contentGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查是否正在录音，且耳机是否已连接
                    if (SpeechTranscriber.isTranscribing && !isHeadphonesConnected(mContext)) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("\u63d0\u793a")
                                .setMessage("\u6b63\u5728\u5f55\u97f3\uff0c\u5efa\u8bae\u4f7f\u7528\u8033\u673a\u64ad\u653e\uff0c\u5426\u5219\u5916\u653e\u7684\u58f0\u97f3\u4f1a\u88ab\u5f55\u5165\u5f71\u54cd\u8bc6\u522b\u6548\u679c")
                                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 对话框消失
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        return; // 提前结束方法执行
                    }

                    // Recorded audio and its scheduled highlights are stopped first so the two
                    // kinds of sound never overlap.
                    stopLastGif();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        for (Runnable task : highlightTasks) {
                            highlightHandler.removeCallbacks(task);
                        }
                        highlightTasks.clear();
                        // The highlight is cleared on the row that was playing.
                        lastPlayingHolder.speakername.setText(lastPlayingHolder.speakername.getText().toString());
                    }
                    // Matching is by content text, so rows with identical translations toggle each
                    // other.
                    boolean stop = Speech.getInstance().isSpeaking();
                    if (stop && Objects.equals(speakingString, chatItem.getSpeakContent())) {
                        Speech.getInstance().stopTextToSpeech();
                        speakingString = "";
                    } else {
                        // The code mapped from toCode picks the voice. If it equals the device
                        // language, the full default locale is used so its region is kept;
                        // otherwise a language-only locale. With default en_GB and code "en" the
                        // voice is en_GB; with code "fr" it is plain fr. A null or empty code
                        // leaves the previous locale in place.
                        String languageCode = SpeechLanguageFromCode.from(chatItem.toCode);
                        if (languageCode != null && !languageCode.isEmpty()) {
                            Locale selectedLocale = new Locale(languageCode);
                            Locale matchedLocale = Objects.equals(Locale.getDefault().getLanguage(), languageCode) ?
                                    Locale.getDefault() :
                                    selectedLocale;
                            Speech.getInstance().setLocale(matchedLocale);
                        }
                        // Recorded before say so a second tap and stopLastGif can find this
                        // playback.
                        speakingContentView = myHolder.contentGif;
                        speakingString = chatItem.getSpeakContent();
                        // The callback only swaps this row's content icon between animation and
                        // still image, with a toast on error.
                        Speech.getInstance().say(chatItem.getSpeakContent(),
                                new TextToSpeechCallback() {
                                    @Override
                                    public void onStart() {
                                        startGif(myHolder.contentGif, R.mipmap.content_speak);
                                    }

                                    @Override
                                    public void onCompleted() {
                                        stopGif(myHolder.contentGif, R.mipmap.content_speak_stic);
                                    }

                                    @Override
                                    public void onError() {
                                        Toast.makeText(myHolder.nameGif.getContext(),
                                                "\u64ad\u653e\u51fa\u9519", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });

            // Copies the name as shown on screen rather than the item field; when the clipboard
            // service is null nothing happens.
            myHolder.nameCopy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("nameStr",
                            myHolder.speakername.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "\u539f\u6587\u5df2\u590d\u5236", Toast.LENGTH_SHORT).show();
                }
            });

            // The position is read at click time, as rows above may have come or gone since the
            // bind.
            myHolder.nameEdit.setOnClickListener(v -> {
                int adapterPosition = myHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The name handed to the dialog is the one captured at bind time; after a
                    // save, notifyItemChanged rebinds the row so the next edit starts from the new
                    // text.
                    showEditDialog(adapterPosition, chatItem.getSpeakerName());
                }
            });

            // Works like the name copy, but for the translated content.
            myHolder.contentCopy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("nameStr",
                            myHolder.speakcontent.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "\u8bd1\u6587\u5df2\u590d\u5236", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (holder instanceof PhotoViewHolder) {
            // 照片类型（TYPE_PHOTO_ITEM）处理逻辑
            ChatItem chatItem = mDatas.get(position);
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // 使用 Glide 加载原图和翻译图
            if (chatItem.getOriginalImagePath() != null) {
                File originalImageFile = new File(chatItem.getOriginalImagePath());
                if (originalImageFile.exists()) {
                    // override asks Glide for a 50 by 200 pixel target and fitCenter scales the
                    // image into it keeping its proportions; the translated image gets twice that
                    // size.
                    Glide.with(mContext)
                            .load(originalImageFile)
                            .override(50, 200)
                            .fitCenter()
                            .into(photoHolder.ivOriginalPhoto);
                }
            }
            if (chatItem.getTranslatedImagePath() != null) {
                File translatedImageFile = new File(chatItem.getTranslatedImagePath());
                if (translatedImageFile.exists()) {
                    Glide.with(mContext)
                            .load(translatedImageFile)
                            .override(100, 400)
                            .fitCenter()
                            .into(photoHolder.ivTranslatedPhoto);
                }
            }
            // 设置背景
            if (chatItem.getColorId() == 1) {
                photoHolder.layoutName.setBackgroundResource(R.drawable.shape_chat_speakname_bg);
                photoHolder.layoutContent.setBackgroundResource(R.drawable.shape_chat_speakcontent_bg);
                photoHolder.layout.setGravity(Gravity.START);
            } else {
                photoHolder.layoutName.setBackgroundResource(R.drawable.shape_chat_speakname_purple_bg);
                photoHolder.layoutContent.setBackgroundResource(R.drawable.shape_chat_speakcontent_purple_bg);
                photoHolder.layout.setGravity(Gravity.END);
            }
            // 设置对齐方式
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoHolder.layout.getLayoutParams();
            layoutParams.gravity = (chatItem.getColorId()) == 1 ? Gravity.LEFT : Gravity.RIGHT;
            photoHolder.layout.setLayoutParams(layoutParams);

            // 为原图和翻译图添加点击事件
            photoHolder.ivOriginalPhoto.setOnClickListener(v -> {
                // 点击原图时显示预览
                showImageDialog(chatItem.getOriginalImagePath());
            });

            photoHolder.ivTranslatedPhoto.setOnClickListener(v -> {
                // 点击译图时显示预览
                showImageDialog(chatItem.getTranslatedImagePath());
            });
        } else if (holder instanceof HeaderViewHolder) {
            // Headers show their speakTime; a tap opens the block of rows that follows, since
            // jumpToDetail's upward walk stops on the header itself.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            ChatItem item = mDatas.get(position);
            SpannableString spannableString = new SpannableString(item.speakTime);
            headerViewHolder.titleTextView.setText(spannableString);
            headerViewHolder.titleTextView.setOnClickListener(v -> {
                int adapterPosition = headerViewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    jumpToDetail(adapterPosition);
                }
            });
        }
    }

    /**
     * Runs on the main thread for one word. The first check skips when the row's shown name
     * differs from the playing text, which covers a replaced playback or a holder recycled to
     * another row. Each call builds a fresh SpannableString from the name, so only the current
     * word is highlighted and the previous word's span disappears.
     */
    private void updateSpeakerName(ChatItemWord chatItemWord,
                                     String speakingString, MyViewHolder myHolder,
                                  AtomicInteger lastTextIndex, ChatItem chatItem, long startTime) {
        if (!Objects.equals(speakingString, myHolder.speakername.getText().toString())) {
            return;
        }

        if (Objects.equals(speakingString, chatItem.getSpeakerName())) {
            SpannableString spannableString = new SpannableString(chatItem.getSpeakerName());

            // The search starts after the previous match so repeated words highlight in order; for
            // name "hi there hi" with words "hi", "there", "hi" the spans are 0..2, 3..8, 9..11.
            // On a miss indexOf gives -1, nothing is highlighted, and the next search starts where
            // it did.
            int startIndex = chatItem.speakerName.indexOf(chatItemWord.text, lastTextIndex.get());
            // endIndex is computed even on a miss; the checks below ignore it then.
            int endIndex = startIndex + chatItemWord.text.length();
            if (startIndex >= 0) {
                lastTextIndex.set(endIndex); // 更新最后匹配的位置
            }

            // startIndex < endIndex also rules out an empty word, whose zero-length span would
            // mark nothing.
            if (startIndex < endIndex && startIndex >= 0) {
                // colorId 2 takes the theme colour and any other value the purple one.
                int spanColor = mContext.getResources().getColor(chatItem.getColorId() == 2 ?
                        R.color.themeColor : R.color.purpleColor);
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(spanColor);
                spannableString.setSpan(backgroundColorSpan, startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            myHolder.speakername.setText(spannableString);
        } else {

            // When the playing text is not this row's name, the name is shown plain.
            myHolder.speakername.setText(chatItem.speakerName);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Called after the edit dialog saves a changed, trimmed speaker name, with the row's position.
     */
    public interface OnItemClickListener {
        void onItemUpdated(int position, String data);
    }

    // 返回项的类型
    @Override
    public int getItemViewType(int position) {
        // A header wins over a photo: type 1 gives a header even when the photo flag is set. Null
        // items and any other values fall through to a text row.
        if(mDatas.get(position)!=null&&mDatas.get(position).getType() == 1){
            return TYPE_HEADER;
        } else if(mDatas.get(position)!=null&&mDatas.get(position).getIsPhotoMessage()==1) {
        return TYPE_PHOTO_ITEM;
        }

            return TYPE_ITEM;

    }

    /**
     * Looks the views up once per holder so binding only sets content and listeners.
     */
    static class MyViewHolder
            extends RecyclerView.ViewHolder {

        LinearLayout layout;
        LinearLayout layoutName;
        LinearLayout layoutContent;
        TextView speakername;
        TextView speakcontent;
        ImageView nameGif;
        ImageView contentGif;
        ImageView nameCopy;
        ImageView nameEdit;
        ImageView contentCopy;

        public MyViewHolder(final View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rc_content);
            layoutName = itemView.findViewById(R.id.rc_content_name);
            layoutContent = itemView.findViewById(R.id.rc_content_content);
            speakername = itemView.findViewById(R.id.rc_tv_speakername);
            speakcontent = itemView.findViewById(R.id.rc_tv_speakcontent);
            nameGif = itemView.findViewById(R.id.rc_gif_name);
            contentGif = itemView.findViewById(R.id.rc_gif_content);
            nameCopy = itemView.findViewById(R.id.rc_copy_title);
            nameEdit = itemView.findViewById(R.id.rc_edit_title);
            contentCopy = itemView.findViewById(R.id.rc_copy_content);
        }
    }

    // 开始播放GIF
    private void startGif(ImageView imageView, int gifResId) {
        // Glide replaces the view's drawable with the animated GIF resource; stopGif swaps it back
        // by setting a static resource directly.
        Glide.with(imageView.getContext())
                .asGif()
                .load(gifResId)
                .into(imageView);
    }

    // 停止播放GIF
    private void stopGif(ImageView imageView, int staticResId) {
        // 停止播放GIF，展示静态图
        imageView.setImageResource(staticResId);
    }

    // 照片类ViewHolder
    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        LinearLayout layoutName;
        LinearLayout layoutContent;
        ImageView ivOriginalPhoto;  // 原图显示
        ImageView ivTranslatedPhoto;  // 翻译图显示

        /**
         * Holds only the two photo views and the layouts used for side and background.
         */
        public PhotoViewHolder(final View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.rc_content);
            layoutName = itemView.findViewById(R.id.rc_content_name);
            layoutContent = itemView.findViewById(R.id.rc_content_content);
            ivOriginalPhoto = itemView.findViewById(R.id.iv_original_photo);
            ivTranslatedPhoto = itemView.findViewById(R.id.iv_translated_photo);
        }
    }

    /**
     * Logs a preview event with the image's path, whether it exists and its size, then opens the
     * full-screen preview for the same path.
     */
    private void showImageDialog(String imagePath) {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("preview", "full_screen");
        putPhotoImageLog(logMap, "image", imagePath);
        LGEvent.addAction("photo_translate_image_preview", logMap);
        ImagePreviewDialog.show(mContext, imagePath);
    }

    /**
     * Adds keys named from prefix: with prefix "image" and an existing 2048-byte file it puts
     * image_path, image_exists "true" and image_size_bytes "2048". A null or empty path gives an
     * empty image_path and image_exists "false"; a missing file gets no size key.
     */
    private void putPhotoImageLog(Map<String, String> logMap, String prefix, String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            logMap.put(prefix + "_path", "");
            logMap.put(prefix + "_exists", "false");
            return;
        }
        logMap.put(prefix + "_path", imagePath);
        File imageFile = new File(imagePath);
        logMap.put(prefix + "_exists", String.valueOf(imageFile.exists()));
        if (imageFile.exists()) {
            logMap.put(prefix + "_size_bytes", String.valueOf(imageFile.length()));
        }
    }

    /**
     * Only swaps the icons back to static images; it does not stop the player or speech.
     */
    private void stopLastGif() {
        if (speakingNameView != null) {
            stopGif(speakingNameView, R.mipmap.title_speak_stic);
        }
        if (speakingContentView != null) {
            stopGif(speakingContentView, R.mipmap.content_speak_stic);
        }
    }

    @Override
    public List<ChatItem> getAdapterData() {
        return mDatas;
    }

    // 使用MediaPlayer播放WAV文件
    protected void playWavWithMediaPlayer(String filePath) {
        try {
            mediaPlayer.reset(); // 重置MediaPlayer
            mediaPlayer.setDataSource(filePath); // 设置要播放的文件的路径
            mediaPlayer.prepare(); // 准备开始播放
        } catch (Exception e) {
            Toast.makeText(mContext, "\u64ad\u653e\u51fa\u9519" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position is fixed when the dialog opens. originalContent must not be null, since its length
     * puts the cursor at the end.
     */
    private void showEditDialog(int position, String originalContent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

        EditText etContent = dialogView.findViewById(R.id.et_content);
        DisplayUtils.configureDialogEditText(etContent);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);

        // 预填充内容
        etContent.setText(originalContent);
        etContent.setSelection(originalContent.length());

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .create();

        // 取消按钮点击事件
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // 确定按钮点击事件
        btnConfirm.setOnClickListener(v -> {
            // The trimmed text is compared: with original "hi", input " hi " counts as unchanged
            // and just closes. Empty input keeps the dialog open after a toast.
            String newContent = etContent.getText().toString().trim();

            if (newContent.isEmpty()) {
                Toast.makeText(mContext, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            } else if (newContent.equals(originalContent)) {
                dialog.dismiss();
            } else {
                // 更新数据
                mDatas.get(position).setSpeakerName(newContent);
                notifyItemChanged(position);

                // 调用接口通知更新
                if (editOnItemClickListener != null) {
                    editOnItemClickListener.onItemUpdated(position, newContent);
                }

                dialog.dismiss();
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("result", newContent);
                LGEvent.addReportAction("text_edit_End:", paramMap);
            }
        });

        // 显示对话框
        dialog.show();

        // 输入框获取焦点
        etContent.requestFocus();
    }

    /**
     * Photo rows preview the translated image, or the original if no translated path is set, and
     * nothing if neither is. Text rows and headers collect every row between the nearest header
     * above and the next header below into parallel lists and start DetailActivity with them.
     */
    private void jumpToDetail(int position) {
        if (position < 0 || position >= mDatas.size()) return;

        ChatItem current = mDatas.get(position);

        if (current.isPhotoMessage != null && current.isPhotoMessage == 1) {
            if (current.translatedImagePath != null && !current.translatedImagePath.isEmpty()) {
                showImageDialog(current.translatedImagePath);
            } else if (current.originalImagePath != null && !current.originalImagePath.isEmpty()) {
                showImageDialog(current.originalImagePath);
            }
            return;
        }

        // A header's own speakTime is the title; a text row gets its title from the header found
        // above. The file path starts as the clicked row's audio and the start time as its first
        // word's start, or 0 if it has none.
        String anchorTitle = null;
        String anchorFilePath = current.getAudioFilePath();
        int anchorStartTime = 0;

        if (current.getType() == 1) {
            anchorTitle = current.getSpeakTime();
        }

        if (current.getType() != 1) {
            if (current.getWords() != null) {
                Iterator<ChatItemWord> iterator = current.getWords().iterator();
                if (iterator.hasNext()) {
                    anchorStartTime = (int) iterator.next().startTime;
                }
            }
        }

        // Ends as the colorId of the last row visited, so rows below win over rows above. For a
        // block at positions 4 to 6, clicking 5 visits 5, 4 and then 6, giving row 6's colour;
        // clicking 6 visits 6, 5, 4 and nothing below, giving row 4's. It stays 1 when no row is
        // collected.
        Integer lastColorId = 1;
        ArrayList<Integer> mergedTimeList = new ArrayList<>();
        ArrayList<String> mergedTextFromList = new ArrayList<>();
        ArrayList<String> mergedTextToList = new ArrayList<>();

        // 向上合并当前item前面连续的非type=1的item
        for (int i = position; i >= 0; i--) {
            ChatItem item = mDatas.get(i);
            if (item.getType() == 1) {
                if (anchorTitle == null) {
                    anchorTitle = item.getSpeakTime();
                }
                break;
            }

            lastColorId = item.colorId;

            mergedTextFromList.add(0, item.speakerName);
            mergedTextToList.add(0, item.speakContent);
            // Each row's time is its first word's start, or 0 without words, so the three lists
            // stay the same length.
            mergedTimeList.add(0, firstWordStartTime(item));
            // The first non-empty path wins, searching the clicked row, then rows above nearest
            // first, then rows below.
            if (anchorFilePath == null || anchorFilePath.isEmpty()) {
                anchorFilePath = item.getAudioFilePath();
            }
        }

        // 向下合并当前item后面连续的非type=1的item
        for (int i = position + 1; i < mDatas.size(); i++) {
            ChatItem item = mDatas.get(i);
            if (item.getType() == 1) {
                break;
            }
            lastColorId = item.colorId;

            mergedTextFromList.add(item.speakerName);
            mergedTextToList.add(item.speakContent);
            mergedTimeList.add(firstWordStartTime(item));
            if (anchorFilePath == null || anchorFilePath.isEmpty()) {
                anchorFilePath = item.getAudioFilePath();
            }
        }
        // The lists grow together, so they are empty only when no row was collected, as when a
        // header is directly followed by another header or the end of the list; with no audio path
        // either, a toast replaces the detail screen.
        if (mergedTextFromList.isEmpty() && mergedTextToList.isEmpty() && (anchorFilePath == null || anchorFilePath.isEmpty())) {
            Toast.makeText(mContext, "\u6682\u65e0\u8be6\u60c5\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("title", anchorTitle);
        intent.putExtra("filePath", anchorFilePath);
        intent.putExtra("startTime", anchorStartTime);
        intent.putExtra("colorId", lastColorId);
        intent.putIntegerArrayListExtra("timeList", mergedTimeList);
        intent.putStringArrayListExtra("textFromList", mergedTextFromList);
        intent.putStringArrayListExtra("textToList", mergedTextToList);
        mContext.startActivity(intent);
    }

    /**
     * Fractional times are truncated by the int cast; a null or empty word list gives 0.
     */
    private static int firstWordStartTime(ChatItem item) {
        if (item.getWords() == null) {
            return 0;
        }
        Iterator<ChatItemWord> iterator = item.getWords().iterator();
        if (iterator.hasNext()) {
            return (int) iterator.next().startTime;
        }
        return 0;
    }

    /**
     * Holds the one text view that shows the header's time.
     */
    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.rc_header_time);
        }

    }

}

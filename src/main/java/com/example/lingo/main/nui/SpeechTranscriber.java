/*
 * Runs one speech-to-text session at a time on the NativeNui engine. It sets up the engine, feeds
 * it microphone audio, and passes recognition, translation, level and error events to one
 * SpeechTranscriberCallback. initAndStart marks the session as starting and posts work to a single
 * background HandlerThread. There doInitAndStart fetches a meeting join URL for Tingwu keys,
 * doInit builds the recorder and initializes the engine with genInitParams and genParams, and
 * start opens the dialog. While the dialog runs, the engine pulls audio through
 * onNuiNeedAudioData, which appends it to a PCM cache that stop, posted to the same thread,
 * converts to a WAV file. The flags isStarting, isTranscribing and mInit are shared across the
 * worker, UI and engine callback threads and decide which calls go ahead.
 */
package com.example.lingo.main.nui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.example.lingo.BaseActivity;
import com.example.lingo.main.ChatItemWord;
import com.example.lingo.main.tingwu.Tingwu;
import com.example.lingo.main.tingwu.TingwuCreateUrlCallback;
import com.example.lingo.user.User;
import com.example.lingo.utils.APP_KEY;
import com.example.lingo.utils.DeviceUtil;
import com.example.lingo.utils.LGEvent;
import com.example.lingo.utils.NetworkErrorUtils;
import com.example.lingo.utils.ProgressDialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 语音转录录音：NUI SDK 初始化、开始/停止 P2T 转写、回调分发。
 * <p>通过 {@link #onCreateWithActivity} 绑定 Activity。</p>
 */
public enum SpeechTranscriber implements INativeNuiCallback {
    /**
     * The single enum constant gives the app one shared transcriber, so each screen that binds
     * through onCreateWithActivity replaces the activity reference of the same engine, recorder
     * and callback.
     */
    INSTANCE;

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once when the class loads; getMinBufferSize returns a negative error code when the
     * device rejects this rate, channel and encoding pairing, which doInit checks before building
     * a recorder.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
    private static final String TAG = "MainActivity";
    /**
     * Set true when the engine opens audio in onNuiAudioStateChanged. It is cleared by the
     * complete event, by engine errors when a callback is set, by resetEngineInternal and at the
     * end of stop; being static and public, other classes read it directly.
     */
    public static boolean isTranscribing = false; // 语音转录录音中
    NativeNui nuiInstance = new NativeNui();
    /**
     * Receives every session event; calls routed through runOnUi run on the UI thread, while calls
     * made inside onNuiEventCallback and dispatchRms run on whatever thread the engine calls back
     * on.
     */
    public SpeechTranscriberCallback callback;
    private final AtomicBoolean vadMode = new AtomicBoolean(false);
    /**
     * Recreated by each doInit and after a microphone error, and set to null by
     * releaseAudioRecorder.
     */
    private AudioRecord mAudioRecorder;

    // 强信任标志位，确保Init之前不调用stopDialog
    private boolean mInit = false;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private WeakReference<BaseActivity> activityRef;
    private final String[] permissions = { Manifest.permission.RECORD_AUDIO };
    private String appKey;
    private String toAppKey;
    private String audioCachePcmFilePath;
    /**
     * True from the moment initAndStart accepts a call until start succeeds, a start step fails,
     * stop runs or the engine reports an error; the compareAndSet in initAndStart uses it to
     * refuse overlapping starts.
     */
    private final AtomicBoolean isStarting = new AtomicBoolean(false);
    private FileOutputStream fos;
    /**
     * Starts true. Each sentence end sets it from whether that sentence's text is non-empty, and
     * endSave clears it after one conversion, so a WAV is produced only when the latest sentence
     * end carried text.
     */
    private boolean shouldSaveWav = true;// 不保存空 wav
    /**
     * Latest level reported by the engine in onNuiAudioRMSChanged, kept so onNuiNeedAudioData can
     * compare it with its own PCM measurement.
     */
    private float lastNuiRms;
    /**
     * Uptime in milliseconds of the last level sent to the callback, which dispatchRms uses to
     * throttle.
     */
    private long lastRmsDispatchMs;
    /**
     * Running smoothed level that dispatchRms sends; nothing in this class resets it between
     * sessions.
     */
    private float outboundRmsSmoothed;

    /** 是否正在异步启动会话（等待鉴权 / 引擎初始化） */
    public boolean isStarting() {
        return isStarting.get();
    }

    /** 是否正在启动或转写中，防止并发调用 initAndStart */
    public boolean isBusy() {
        return isStarting.get() || isTranscribing;
    }

    /**
     * Creates the worker thread lazily and only once. Engine setup, start, stop and error resets
     * are all posted to this one queue, so they run one after another in posting order.
     */
    private void ensureHandler() {
        if (mHandler != null) {
            return;
        }
        mHandlerThread = new HandlerThread("process_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Silently drops the action when no activity is bound or the activity has been collected, so
     * UI callbacks and toasts routed here are skipped rather than failing.
     */
    private void runOnUi(Runnable action) {
        BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(action);
    }

    /** 释放 NUI 引擎与录音器，供错误恢复或重新初始化使用 */
    private void resetEngineInternal() {
        // Each teardown step sits in its own try, so a throwing stopDialog still lets release, the
        // flag resets and the recorder release run.
        try {
            nuiInstance.stopDialog();
        } catch (Exception ignored) {
        }
        try {
            nuiInstance.release();
        } catch (Exception ignored) {
        }
        mInit = false;
        isTranscribing = false;
        releaseAudioRecorder();
    }

    private void releaseAudioRecorder() {
        if (mAudioRecorder == null) {
            return;
        }
        try {
            // Stop applies only while recording; release follows in either state, and the field is
            // nulled so repeated calls return at once.
            if (mAudioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecorder.stop();
            }
        } catch (Exception ignored) {
        }
        try {
            mAudioRecorder.release();
        } catch (Exception ignored) {
        }
        mAudioRecorder = null;
    }

    private void onStartFailed(String userMessage) {
        // Uses the same text for the toast and for the error callback.
        onStartFailed(userMessage, userMessage);
    }

    /**
     * Shared failure path for every start step: it clears isStarting and tears the engine down so
     * the next initAndStart begins from scratch, then reports on the UI thread. A null or empty
     * message skips the toast and event log and passes an empty string to speechTranscribeError.
     * Otherwise the toast shows the friendly form of userMessage, while the callback gets
     * logMessage, or userMessage when logMessage is empty.
     */
    private void onStartFailed(String userMessage, String logMessage) {
        isStarting.set(false);
        resetEngineInternal();
        if (userMessage == null || userMessage.isEmpty()) {
            runOnUi(() -> {
                if (callback != null) {
                    callback.speechTranscribeError("");
                }
            });
            return;
        }
        final String message = NetworkErrorUtils.toUserFriendlyMessage(userMessage);
        final String forLog = (logMessage == null || logMessage.isEmpty()) ? userMessage : logMessage;
        runOnUi(() -> {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            LGEvent.addAction("transcriber:" + message, null);
            if (callback != null) {
                callback.speechTranscribeError(forLog);
            }
        });
    }

    private void hideProgressDialogOnUi() {
        runOnUi(ProgressDialogUtils::hideProgressDialog);
    }

    public BaseActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Holds the activity weakly, asks for microphone permission when it is missing, and copies the
     * SDK asset data. A failed copy returns before the worker thread is created; initAndStart and
     * stop still create it on demand.
     */
    public void onCreateWithActivity(BaseActivity activity) {
        LGEvent.addAction("SpeechTranscriber_onCreateWithActivity", null);
        activityRef = new WeakReference<>(activity);
        BaseActivity act = getActivity();
        if (act == null) {
            return;
        }
        // 授权. The answer comes later; doInit checks the permission again before recording.
        if (ContextCompat.checkSelfPermission(act, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            act.requestPermissions(permissions, 321);
        }
        // 首次使用要从asset中拷贝数据
        boolean ret = CommonUtils.copyAssetsData(act);
        if (ret) {
            Log.i(TAG, "copy assets data done");
        } else {
            Log.i(TAG, "copy assets failed");
            LGEvent.addAction("SpeechTranscriber_onCreateWithActivity_copy assets failed", null);
            return;
        }
        Log.i(TAG, "current sdk version: " + NativeNui.GetInstance().GetVersion());
        // One worker thread for the app's life: a new activity reuses it.
        ensureHandler();
    }

    /**
     * Stores both keys, then lets only one start proceed: a call made while isStarting is already
     * true logs and returns. The real work runs on the worker thread, and any exception thrown
     * there goes through onStartFailed so isStarting is cleared again.
     */
    public void initAndStart(String appKey, String toAppKey) {
        this.appKey = appKey;
        this.toAppKey = toAppKey;
        Log.i(TAG, "init:" + appKey);
        LGEvent.addAction("initAndStart", null);
        if (!isStarting.compareAndSet(false, true)) {
            Log.w(TAG, "initAndStart ignored: already starting");
            return;
        }
        ensureHandler();
        mHandler.post(() -> {
            try {
                // An engine left initialized by an earlier session is torn down first, with a 200
                // ms pause before it is initialized again.
                if (mInit) {
                    resetEngineInternal();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }
                doInitAndStart(appKey);
            } catch (Exception e) {
                Log.e(TAG, "initAndStart failed", e);
                onStartFailed("启动录音失败，请重试");
            }
        });
    }

    /**
     * Keys that Tingwu.isTingWu accepts need a meeting join URL before the engine can start, so
     * they take the asynchronous path. Other keys initialize and start directly on the current
     * worker thread, and start runs only if doInit set mInit.
     */
    private void doInitAndStart(String appKey) {
        BaseActivity activity = getActivity();
        boolean needAwaitMeeting = Tingwu.isTingWu(appKey);
        if (!needAwaitMeeting) {
            doInit(appKey);
            if (mInit) {
                this.start();
            }
            return;
        }
        // The progress dialog is shown only when the activity is neither finishing nor destroyed;
        // it is hidden again on both the success and the failure path.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            runOnUi(() -> ProgressDialogUtils.showProgressDialog(activity, ""));
        }
        Tingwu.getMeetingJoinUrl(appKey, toAppKey, new TingwuCreateUrlCallback() {
            @Override
            public void onSuccess(String meetingJoinUrl) {
                ensureHandler();
                mHandler.post(() -> {
                    doInit(appKey);
                    if (mInit) {
                        start();
                    }
                    hideProgressDialogOnUi();
                });
            }

            @Override
            public void onFailure(Exception e) {
                hideProgressDialogOnUi();
                // A null exception yields an empty detail. The user sees the message built from
                // the detail, while the error callback receives the raw detail.
                String detail = e != null ? e.getMessage() : "";
                LGEvent.addReportAction("getMeetingJoinUrl_failure", NetworkErrorUtils.buildErrorDetail(detail));
                onStartFailed(NetworkErrorUtils.meetingJoinUrlFailureMessage(detail), detail);
            }
        });
    }

    /**
     * Checks its preconditions in order: a live activity, microphone permission and a positive
     * buffer size, sending each failure to onStartFailed. It then replaces any old recorder,
     * builds the init JSON and initializes the engine with this object as callback. Only a zero
     * result applies genParams and sets mInit, which doInitAndStart and start require.
     */
    private void doInit(String appKey) {
        BaseActivity activity = getActivity();
        if (activity == null) {
            onStartFailed("页面不可用，请重试");
            return;
        }
        String workpath = CommonUtils.getModelPath(activity);
        Log.i(TAG, "doinit use workspace " + workpath);
        // Each init gets its own timestamped debug folder under the external cache directory.
        String debugpath = activity.getExternalCacheDir().getAbsolutePath() + "/debug_" + System.currentTimeMillis();
        Utils.createDir(debugpath);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            onStartFailed("请允许麦克风权限后重试");
            Log.e("doInit-Audio", "录音权限未授权");
            return;
        }

        if (BUFFER_SIZE <= 0) {
            Log.e("AudioInit", "getMinBufferSize failed, returned " + BUFFER_SIZE);
            onStartFailed("麦克风初始化失败，请重启App或检查麦克风是否正常工作");
            LGEvent.addAction("doInit-getMinBufferSize failed, retry later, returned: " + BUFFER_SIZE, null);
            return;
        }
        releaseAudioRecorder();
        // The recorder is created here but not started; recording begins when the engine signals
        // STATE_OPEN.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
        String initParams = genInitParams(workpath, debugpath, appKey);
        if (initParams == null || initParams.isEmpty()) {
            onStartFailed("语音服务初始化失败，请重试");
            return;
        }

        int ret = nuiInstance.initialize(this, initParams, Constants.LogLevel.LOG_LEVEL_ERROR, true);
        Log.i(TAG, "result = " + ret);
        if (ret == 0) {
            nuiInstance.setParams(genParams());
            mInit = true;
        } else {
            onStartFailed(Utils.getUserFriendlyMsg(ret, "init"));
            LGEvent.addAction("doInit-initialize:try again later" + BUFFER_SIZE,
                    Utils.getUserFriendlyMsg(ret, "init"));
            return;
        }
    }

    /**
     * 返回json格式的初始化参数
     */
    private String genInitParams(String workpath, String debugpath, String appKey) {
        // Starts from the ticket JSON returned by Auth.getTicket and adds the key, device id,
        // endpoint, workspace, debug path and service mode. An empty string comes back when the
        // Tingwu meeting URL is missing or JSON handling throws, and doInit treats that as a
        // failure.
        String str = "";
        try {
            // 读取ASR账号信息
            JSONObject object = Auth.getTicket();

            // A missing token only shows a toast and logs; the parameters are still built and
            // returned.
            if (!object.containsKey("token")) {
                Log.e(TAG, "Cannot get token!!!");
                toastText("正在获取翻译服务凭证，请稍后再试");
                LGEvent.addAction("Cannot get token, try again later", null);
            }
            object.put("app_key", appKey);
            object.put("device_id", DeviceUtil.INSTANCE.getDeviceId());
            object.put("url", "wss://nls-gateway.aliyuncs.com/ws/v1");

            // 听悟应用权限兼容
            if (Tingwu.isTingWu(appKey)) {
                // For Tingwu keys the key and token become placeholders and the endpoint becomes
                // the stored meeting URL. That URL is deleted right after, so each fetched URL
                // serves one init only.
                object.put("app_key", "default");
                object.put("token", "default");
                String meetingUrl = Tingwu.meetingUrlWithAppKey(appKey, toAppKey);
                if (meetingUrl == null || meetingUrl.isEmpty()) {
                    Log.e(TAG, "Meeting URL is empty, aborting initialization");
                    LGEvent.addAction("genInitParams_empty_meeting_url", null);
                    return "";
                }
                object.put("url", meetingUrl);
                Tingwu.deleteMeetingUrlWithAppKey(appKey, toAppKey);
            }

            // debug_path存放调试信息，需要确保可写
            // 注意不是工作目录
            object.put("workspace", workpath);
            object.put("debug_path", debugpath);

            // P2T 服务模式
            object.put("service_mode", "1");

            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 参数含凭证，仅打印长度
        Log.i(TAG, "InsideUserContext length:" + str.length());
        return str;
    }

    /**
     * 生成 setParams 使用的识别参数
     */
    private String genParams() {
        // Tingwu sessions describe only the audio format, matching the 16 kHz PCM recorded here.
        // Other sessions ask for intermediate results, punctuation, word timings and a 1200 ms
        // sentence silence limit. A JSONException yields an empty string.
        String params = "";
        try {
            JSONObject nlsConfig = new JSONObject();

            if (Tingwu.isTingWu(appKey)) {
                nlsConfig.put("sr_format", "pcm");
                nlsConfig.put("sample_rate", 16000);
            } else {
                // 是否返回中间识别结果
                nlsConfig.put("enable_intermediate_result", true);

                // 是否在后处理中添加标点
                nlsConfig.put("enable_punctuation_prediction", true);
                // 句间静音时长，单位ms
                nlsConfig.put("max_sentence_silence", 1200);
                // 是否返回分词信息
                nlsConfig.put("enable_words", true);
            }

            JSONObject object = new JSONObject();
            object.put("nls_config", nlsConfig);
            object.put("service_type", 4);

            params = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            params = "";
        }
        return params;
    }

    /**
     * 开始转录
     */
    private void start() {
        // Runs only after a successful doInit. Non-Tingwu sessions pass the app key, plus the
        // token when Auth.tokenIfExpired returns true. A zero from startDialog ends the starting
        // phase and fires speechTranscribeBegin on the UI thread; any other code goes to
        // onStartFailed, which resets the engine.
        if (!mInit) {
            return;
        }
        JSONObject params = new JSONObject();

        // 听悟应用不需要 app_key 和 token
        if (!Tingwu.isTingWu(appKey)) {
            params.put("app_key", appKey);
            if (Auth.tokenIfExpired()) {
                params.put("token", Auth.INSTANCE.token);
            }
        }

        String startParams = params.toString();
        // 如果返回值非0，表示出错
        int ret = nuiInstance.startDialog(Constants.VadMode.TYPE_P2T, startParams);
        if (ret == 0) {
            isStarting.set(false);
            runOnUi(() -> {
                if (callback != null) {
                    callback.speechTranscribeBegin();
                }
            });
        } else {
            onStartFailed(Utils.getUserFriendlyMsg(ret, "start"));
        }
        Log.i(TAG, "start done with " + ret);
        LGEvent.addAction("start done with ret:" + ret, null);
    }

    /**
     * 停止当前录音并保存音频
     */
    public void stop() {
        // Queued on the worker thread, so a stop issued during setup runs after tasks already in
        // the queue. It does nothing when no engine is initialized and no session is starting or
        // running. Otherwise it clears isStarting, stops the dialog if one exists, logs the
        // outcome, converts the cache and passes the path, possibly empty, to speechTranscribeEnd.
        ensureHandler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean shouldStop = isTranscribing || isStarting.get();
                if (!mInit && !shouldStop) {
                    return;
                }
                isStarting.set(false);
                // Without an initialized engine there is no dialog to stop, so ret counts as
                // success.
                int ret = mInit ? nuiInstance.stopDialog() : 0;
                Log.i(TAG, "cancel dialog " + ret + " end");

                if (ret != 0 && shouldStop) {
                    String errorMessage = Utils.getUserFriendlyMsg(ret, "stop");
                    String logMsg = "cancel dialog " + ret + " end";
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        logMsg = logMsg + ":" + errorMessage;
                    }
                    LGEvent.addAction(logMsg, null);
                } else if (ret == 0 && shouldStop) {
                    LGEvent.addAction("cancel dialog 0 end", null);
                }
                // ensure save的时候一定是pcm文件写入完成的时候
                String savedWavFilePath = endSave();
                // With a callback set, isTranscribing is cleared on the UI thread right after
                // speechTranscribeEnd; without one it is cleared here at once.
                if (callback != null) {
                    runOnUi(() -> {
                        callback.speechTranscribeEnd(savedWavFilePath);
                        isTranscribing = false;
                    });
                } else {
                    isTranscribing = false;
                }
            }
        });
    }

    private void toastText(String msg) {
        // Shows and logs a toast only while an activity is bound, hopping to the UI thread because
        // genInitParams calls it from the worker thread.
        BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            LGEvent.addAction("transcriber:" + msg, null);
        });
    }

    /**
     * 处理sdk各种状态码
     *
     * @param event     回调事件
     * @param resultCode 结果码
     * @param arg2      参数2
     * @param kwsResult kws结果
     * @param asrResult asr结果
     */
    @Override
    public void onNuiEventCallback(Constants.NuiEvent event, final int resultCode, final int arg2, KwsResult kwsResult, AsrResult asrResult) {
        // Engine events are handled directly on the thread the engine calls from. Recognition and
        // translation payloads are parsed from the asrResult JSON text with Gson and passed to the
        // callback, while error events show a toast and end the session.
        Log.i(TAG, "event=" + event + " resultCode=" + resultCode);
        // The complete event only clears the running flag; no callback is fired for it.
        if (event == Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE) {
            isTranscribing = false;
        } else if (event == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT || event == Constants.NuiEvent.EVENT_SENTENCE_END) {
            Log.i(TAG, "asr_Result=" + asrResult.asrResult);
            Gson gson = APP_KEY.getGson();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            // The JSON text is parsed as a generic map. The recognized text sits under
            // payload.result, and result stays empty when there is no payload.
            Map<String, Object> map = gson.fromJson(asrResult.asrResult, type);
            Map<String, Object> payload = (Map<String, Object>) map.get("payload");
            String result = "";
            if (payload != null) {
                result = (String) payload.get("result");
            }

            if (event == Constants.NuiEvent.EVENT_SENTENCE_END) {
                // Each sentence end decides whether the next endSave writes a WAV: an empty
                // sentence turns saving off and a non-empty one turns it back on.
                shouldSaveWav = !result.isEmpty();
                // 一句话识别结束
                if (callback != null && payload != null) {
                    // Each word map supplies the text and the start and end times; the casts
                    // expect the times as Double values.
                    List<Map<String, Object>> words = (List<Map<String, Object>>) payload.get("words");
                    List<ChatItemWord> wordResults = new ArrayList<>();
                    // A session without word output (a meeting) sends no words list.
                    for (Map<String, Object> word : words != null ? words : new ArrayList<Map<String, Object>>()) {
                        ChatItemWord chatItemWord = new ChatItemWord();
                        chatItemWord.text = (String) word.get("text");
                        chatItemWord.startTime = (Double) word.get("startTime");
                        chatItemWord.endTime = (Double) word.get("endTime");
                        wordResults.add(chatItemWord);
                    }

                    callback.speechTranscribeSuccessResult(result, wordResults);
                }
            } else if (event == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT) {
                // 识别到了一句话的一部分
                if (callback != null) {
                    callback.speechTranscribePartialResult(result);
                }
            }
        } else if (event == Constants.NuiEvent.EVENT_RESULT_TRANSLATED) {
            Log.i(TAG, "trans_Result=" + asrResult.asrResult);
            Gson gson = APP_KEY.getGson();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(asrResult.asrResult, type);
            Map<String, Object> payload = (Map<String, Object>) map.get("payload");
            // Translation items pair a text with a numeric index. Items without text are skipped,
            // and indices stays parallel to results, so entry i of each list comes from the same
            // item.
            List<Map<String, Object>> translateResult = (List<Map<String, Object>>) payload.get("translate_result");

            if (callback != null) {
                List<String> results = new ArrayList<>();
                List<Integer> indices = new ArrayList<>();
                for (Map<String, Object> item : translateResult) {
                    String text = (String) item.get("text");
                    Number index = (Number) item.get("index");

                    if (text != null) {
                        results.add(text);
                        indices.add(index.intValue());
                    }
                }
                callback.speechTranscribeResultTranslated(results, indices);
            }
        } else if (event == Constants.NuiEvent.EVENT_ASR_ERROR) {
            // Engine errors show a friendly toast, end the starting phase, notify the callback and
            // delete the stored Tingwu meeting URL for the current key pair.
            String errorMessage = Utils.getUserFriendlyMsg(resultCode, "start");
            BaseActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show());
            }
            isStarting.set(false);
            // For these three result codes the engine is also torn down on the worker thread, so
            // the next initAndStart initializes from scratch.
            if (resultCode == 240012 || resultCode == 240013 || resultCode == 240010) {
                ensureHandler();
                mHandler.post(this::resetEngineInternal);
            }
            // isTranscribing is cleared here only when a callback is set.
            if (this.callback != null) {
                this.callback.speechTranscribeError(errorMessage);
                isTranscribing = false;
            }
            Tingwu.deleteMeetingUrlWithAppKey(this.appKey, this.toAppKey);
        } else if (event == Constants.NuiEvent.EVENT_MIC_ERROR) {
            String errorMessage = Utils.getUserFriendlyMsg(resultCode, "start");
            BaseActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show());
            }
            // A released recorder can't start again: a new one takes its place.
            mAudioRecorder.release();
            mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
            try {
                mAudioRecorder.startRecording();
            } catch (Exception e) {
            }
        } else if (event == Constants.NuiEvent.EVENT_DIALOG_EX) {
            Log.i(TAG, "dialog extra message = " + asrResult.asrResult);
        }
    }

    /**
     * 需要实时音频，sdk通过该方法向外部要数据
     */
    @Override
    public int onNuiNeedAudioData(byte[] buffer, int len) {
        // The engine pulls up to len bytes per call, and -1 tells it the recorder is unusable.
        // Otherwise the count from read, which AudioRecord makes negative on error, is returned
        // unchanged.
        if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) { // 检查录音器状态
            Log.e(TAG, "audio recorder not init");
            return -1;
        }
        int length = mAudioRecorder.read(buffer, 0, len);
        // The buffer is copied before it is written to the cache file. Only the bytes read are
        // written, and an error code writes nothing.
        saveToPcmFromBuffer(Arrays.copyOf(buffer, len), length);

        // The level sent is the larger of the measured PCM level and the engine's last level, both
        // on a 0..1 scale; for example, PCM 0.3 and engine 45 (which normalizes to 0.45) send
        // 0.45.
        if (length > 0) {
            float pcmRms = computePcmRms(buffer, length);
            float nuiRms = normalizeNuiRms(lastNuiRms);
            dispatchRms(Math.max(pcmRms, nuiRms));
        }
        return length;
    }

    /**
     * Returns the root mean square of the 16-bit samples, compressed to 0..1; fewer than two bytes
     * give 0.
     */
    private float computePcmRms(byte[] buffer, int length) {
        int sampleCount = length / 2;
        if (sampleCount <= 0) {
            return 0f;
        }
        // PCM 16-bit little-endian.
        long sumSquares = 0L;
        for (int i = 0; i + 1 < length; i += 2) {
            // The high byte keeps its sign and the low byte is masked to unsigned; for example,
            // bytes 0x10, 0x02 give 0x0210 = 528.
            short sample = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF));
            // Summed as a long because one full-scale square is 1,073,741,824, so an int would
            // overflow after two such samples.
            sumSquares += (long) sample * sample;
        }
        double rms = Math.sqrt(sumSquares / (double) sampleCount);
        // 对数压缩到 0..1
        double normalized = Math.log1p(rms / 2800.0 * 3.0) / Math.log1p(3.0);
        return (float) Math.min(normalized, 1.0);
    }

    private float normalizeNuiRms(float rms) {
        // Zero or negative levels count as silence.
        if (rms <= 0f) {
            return 0f;
        }
        // Values up to 1 are used as is.
        if (rms <= 1f) {
            return rms;
        }
        // Larger values are treated as a 0..100 scale.
        return Math.min(rms / 100f, 1f);
    }

    /**
     * Sends at most one level per 33 ms, about 30 per second, and drops the rest; both audio
     * callbacks share this timer. Each sent value moves 55% of the way toward the new level; for
     * example, smoothed 0.2 and new 0.6 give 0.2 + 0.4 × 0.55 = 0.42.
     */
    private void dispatchRms(float rms) {
        long now = SystemClock.uptimeMillis();
        if (now - lastRmsDispatchMs < 33L) {
            return;
        }
        lastRmsDispatchMs = now;
        outboundRmsSmoothed = outboundRmsSmoothed + ((rms - outboundRmsSmoothed) * 0.55f);
        if (callback != null) {
            callback.speechTranscribeRmsChanged(outboundRmsSmoothed);
        }
    }

    /**
     * 录音机状态切换，此处处理
     */
    @Override
    public void onNuiAudioStateChanged(Constants.AudioState state) {
        // The engine drives the recorder's life here: open starts recording, creates a fresh PCM
        // cache and marks the session running, close releases the recorder, and pause stops it.
        Log.i(TAG, "onNuiAudioStateChanged");
        if (state == Constants.AudioState.STATE_OPEN) {
            Log.i(TAG, "audio recorder start");
            try {
                mAudioRecorder.startRecording();
            } catch (Exception e) {
            }
            // 创建pcm文件流
            createFileOutputStream();

            Log.i(TAG, "audio recorder start done");
            isTranscribing = true;
        } else if (state == Constants.AudioState.STATE_CLOSE) {
            Log.i(TAG, "audio recorder close");
            // The field keeps the released object until doInit or releaseAudioRecorder replaces or
            // clears it.
            mAudioRecorder.release();
        } else if (state == Constants.AudioState.STATE_PAUSE) {
            Log.i(TAG, "audio recorder pause");
            try {
                mAudioRecorder.stop();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onNuiAudioRMSChanged(float rms) {
        // Stored so onNuiNeedAudioData can take the louder of this and its own measurement, and
        // also sent on its own through the same throttle.
        lastNuiRms = rms;
        dispatchRms(normalizeNuiRms(rms));
    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent event) {
        // Voiceprint events are only logged.
        Log.i(TAG, "onNuiVprEventCallback event " + event);
    }

    /**
     * 创建pcm临时缓存文件
     */
    private void createFileOutputStream() {
        // 创建文件
        BaseActivity activity = getActivity();
        // Audio goes to one fixed cache path under the app's external music folder. Any earlier
        // cache is deleted first so each session starts empty, and if opening fails fos stays null
        // and saveToPcmFromBuffer drops the audio.
        if (activity == null) {
            return;
        }
        // requireNonNull throws NullPointerException when the external files directory is
        // unavailable.
        audioCachePcmFilePath = Objects.requireNonNull(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC)).getAbsolutePath() + "/lingo_audio_cache.pcm";
        File pcmFile = new File(audioCachePcmFilePath);
        Log.i(TAG, "audio cache pcm file path:" + audioCachePcmFilePath);

        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        try {
            pcmFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        fos = null;
        try {
            fos = new FileOutputStream(pcmFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "临时缓存文件未找到");
        }
    }

    /**
     * 临时保存音频片段
     */
    private void saveToPcmFromBuffer(byte[] pcmBuffer, int len) {
        // A negative len is an error code, e.g. -3 (AudioRecord.ERROR_INVALID_OPERATION). Without
        // a stream (no activity, or the file could not be made) nothing is kept.
        if (len > 0 && fos != null) {
            try {
                fos.write(pcmBuffer, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 录音结束，关闭OutputStream并且将pcm转成wav
     * 结束只允许一次，做防抖
     */
    private String endSave() {
        // 关闭文件流, first, so that a session whose audio is not kept closes it too.
        try {
            if (fos != null) {
                fos.close();
                fos = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Once a conversion has run, further calls return an empty path until a non-empty sentence
        // end turns saving back on.
        if (!shouldSaveWav) {
            return "";
        }
        shouldSaveWav = false;
        if (audioCachePcmFilePath == null) {
            return "";
        }
        File pcmFile = new File(audioCachePcmFilePath);
        // A missing or empty cache yields no WAV and an empty path.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            return "";
        }

        // 生成目标 WAV 文件路径
        String formattedDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
        BaseActivity activity = getActivity();
        if (activity == null) {
            return "";
        }
        // The name is the user id followed by a yyyyMMddHHmmssSSS timestamp in the default locale,
        // so sessions saved in different milliseconds get different files.
        String wavFilePath = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + User.getInstance().userId + formattedDate + ".wav";
        // 将 PCM 文件转换为 WAV 文件
        PcmToWavUtil pcmToWavUtil = new PcmToWavUtil(SAMPLE_RATE, channelCountFromConfig(CHANNEL_CONFIG), AUDIO_FORMAT, BUFFER_SIZE);
        pcmToWavUtil.pcmToWav(audioCachePcmFilePath, wavFilePath, true);

        return wavFilePath;
    }

    /**
     * Maps the channel mask to a count: mono gives 1, and any other mask is counted as 2.
     */
    private static int channelCountFromConfig(int channelConfig) {
        return channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
    }
}

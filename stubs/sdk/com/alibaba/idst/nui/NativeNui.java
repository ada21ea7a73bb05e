// Stand-in for the cloud speech recogniser's SDK (no registry serves it, and its cloud can't be
// reached here). It pulls the app's own audio as the SDK does, and "hears" the sentences of the
// setting lingo.nui.utterances (separated by |), one every UTTERANCE_BYTES of audio, timing each
// word from the bytes read at 16 kHz mono PCM16, when the params ask for words (enable_words).
// A meeting (Tingwu) url also gets translations.
package com.alibaba.idst.nui;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class NativeNui {
    private static final NativeNui INSTANCE = new NativeNui();
    private static final int CHUNK = 3200;               // 100 ms of audio
    private static final int UTTERANCE_BYTES = 16000;    // 0.5 s of audio a sentence
    private static final double BYTES_PER_MS = 32.0;

    private INativeNuiCallback callback;
    private String url;
    private boolean words;
    private volatile Thread dialog;

    public static NativeNui GetInstance() {
        return INSTANCE;
    }

    public String GetVersion() {
        return "stand-in-1.0";
    }

    /**
     * The level and saveLog arguments are ignored in this stub, while the SDK uses them to set up
     * its own logging.
     */
    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        JSONObject json;
        try {
            json = JSONObject.parseObject(params);
        } catch (Exception e) {
            return 240002;
        }
        if (json == null || json.getString("app_key") == null || json.getString("url") == null) {
            return 240002;
        }
        this.callback = callback;
        this.url = json.getString("url");
        return 0;
    }

    public int setParams(String params) {
        if (callback == null) {
            return 240011;
        }
        // Only enable_words is read here; the SDK also applies the other recognition settings in
        // params.
        JSONObject nls = JSONObject.parseObject(params).getJSONObject("nls_config");
        words = nls != null && nls.getBooleanValue("enable_words");
        return 0;
    }

    /**
     * The VAD mode and params are ignored in this stub, while the SDK starts the dialog with them.
     */
    public int startDialog(Constants.VadMode mode, String params) {
        if (callback == null) {
            return 240011;
        }
        final INativeNuiCallback cb = callback;
        final String meetingTo = meetingTarget(url);
        final boolean withWords = words;
        cb.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        String setting = System.getProperty("lingo.nui.utterances", "");
        final String[] utterances = setting.isEmpty() ? new String[0] : setting.split("\\|");
        Thread t = new Thread(() -> run(cb, utterances, meetingTo, withWords), "nui-dialog");
        dialog = t;
        t.start();
        return 0;
    }

    private void run(INativeNuiCallback cb, String[] utterances, String meetingTo, boolean withWords) {
        byte[] buffer = new byte[CHUNK];
        long read = 0;
        long sentenceStart = 0;
        int index = 0;
        while (dialog == Thread.currentThread()) {
            int n = cb.onNuiNeedAudioData(buffer, CHUNK);
            if (n > 0) {
                read += n;
                cb.onNuiAudioRMSChanged(rms(buffer, n));
            }
            if (index < utterances.length) {
                String sentence = utterances[index].trim();
                if (read - sentenceStart >= UTTERANCE_BYTES) {
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, 0, 0, null,
                            new AsrResult(sentenceEnd(sentence, sentenceStart, read, withWords).toJSONString()));
                    if (meetingTo != null) {
                        JSONObject item = new JSONObject();
                        item.put("text", "[" + meetingTo + "] " + sentence);
                        item.put("index", index);
                        JSONArray list = new JSONArray();
                        list.add(item);
                        JSONObject payload = new JSONObject();
                        payload.put("translate_result", list);
                        cb.onNuiEventCallback(Constants.NuiEvent.EVENT_RESULT_TRANSLATED, 0, 0, null,
                                new AsrResult(wrap(payload).toJSONString()));
                    }
                    sentenceStart = read;
                    index++;
                } else if (n > 0) {
                    int shown = (int) Math.max(1, sentence.length() * (read - sentenceStart) / UTTERANCE_BYTES);
                    JSONObject payload = new JSONObject();
                    payload.put("result", sentence.substring(0, Math.min(shown, sentence.length())));
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, 0, 0, null,
                            new AsrResult(wrap(payload).toJSONString()));
                }
            }
            try {
                Thread.sleep(n > 0 ? 20 : 50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The sentence's words share its audio evenly, in milliseconds from the start of the dialog. */
    private static JSONObject sentenceEnd(String sentence, long fromByte, long toByte, boolean withWords) {
        String[] words = sentence.contains(" ") ? sentence.split("\\s+") : sentence.split("");
        double start = fromByte / BYTES_PER_MS;
        double step = (toByte - fromByte) / BYTES_PER_MS / Math.max(1, words.length);
        JSONArray list = new JSONArray();
        for (int i = 0; i < words.length; i++) {
            JSONObject word = new JSONObject();
            word.put("text", words[i]);
            word.put("startTime", start + i * step);
            word.put("endTime", start + (i + 1) * step);
            list.add(word);
        }
        JSONObject payload = new JSONObject();
        payload.put("result", sentence);
        if (withWords) {
            payload.put("words", list);
        }
        return wrap(payload);
    }

    private static JSONObject wrap(JSONObject payload) {
        JSONObject json = new JSONObject();
        json.put("payload", payload);
        return json;
    }

    private static float rms(byte[] buffer, int len) {
        long sum = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            short s = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF));
            sum += (long) s * s;
        }
        return (float) Math.min(100, Math.sqrt(sum / Math.max(1.0, len / 2.0)) / 327.68);
    }

    /** A meeting url names its target language in its "to" query parameter. */
    private static String meetingTarget(String url) {
        if (url == null || url.startsWith("wss://nls-gateway")) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]to=([^&]+)").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    public int stopDialog() {
        Thread t = dialog;
        dialog = null;
        if (t == null) {
            return 0;
        }
        t.interrupt();
        try {
            t.join(2000);
        } catch (InterruptedException ignored) {
        }
        callback.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0, 0, null, null);
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        return 0;
    }

    public int release() {
        stopDialog();
        callback = null;
        return 0;
    }
}

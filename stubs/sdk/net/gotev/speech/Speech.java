// Stand-in for the speech library (no registry serves it): hands on to Android's TextToSpeech.
package net.gotev.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Speech {
    private static Speech instance;

    private final TextToSpeech tts;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, TextToSpeechCallback> callbacks = new ConcurrentHashMap<>();

    private Speech(Context context, String callingPackage) {
        tts = new TextToSpeech(context.getApplicationContext(), status -> { }, null);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                TextToSpeechCallback cb = callbacks.get(id);
                if (cb != null) main.post(cb::onStart);
            }

            @Override
            public void onDone(String id) {
                TextToSpeechCallback cb = callbacks.remove(id);
                if (cb != null) main.post(cb::onCompleted);
            }

            @Override
            public void onError(String id) {
                TextToSpeechCallback cb = callbacks.remove(id);
                if (cb != null) main.post(cb::onError);
            }
        });
    }

    public static synchronized Speech init(Context context, String callingPackage) {
        if (instance == null) {
            instance = new Speech(context, callingPackage);
        }
        return instance;
    }

    public static synchronized Speech getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Speech is not initialized");
        }
        return instance;
    }

    public void say(String message, TextToSpeechCallback callback) {
        String id = UUID.randomUUID().toString();
        if (callback != null) {
            callbacks.put(id, callback);
        }
        if (tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS && callback != null) {
            callbacks.remove(id);
            callback.onError();
        }
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void stopTextToSpeech() {
        callbacks.clear();
        tts.stop();
    }

    public Speech setLocale(Locale locale) {
        tts.setLanguage(locale);
        return this;
    }

    public List<Voice> getSupportedTextToSpeechVoices() {
        Set<Voice> voices = tts.getVoices();
        return voices == null ? new ArrayList<>() : new ArrayList<>(voices);
    }

    public Voice getTextToSpeechVoice() {
        return tts.getVoice();
    }

    public void shutdown() {
        synchronized (Speech.class) {
            tts.shutdown();
            if (instance == this) {
                instance = null;
            }
        }
    }
}

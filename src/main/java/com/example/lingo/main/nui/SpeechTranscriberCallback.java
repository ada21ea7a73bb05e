package com.example.lingo.main.nui;

import com.example.lingo.main.ChatItemWord;

import java.util.List;

/**
 * What a transcription session reports to its screen. Begin, end and a failed start's error come on
 * the UI thread; results, levels and a recognition error on the speech client's thread.
 */
public interface SpeechTranscriberCallback {
    void speechTranscribeBegin();

    void speechTranscribePartialResult(String result);

    void speechTranscribeSuccessResult(String result, List<ChatItemWord> words);

    /** Translations of the session's sentences by their index, for meeting (Tingwu) sessions. */
    void speechTranscribeResultTranslated(List<String> results, List<Integer> indices);

    void speechTranscribeRmsChanged(float rms);

    void speechTranscribeError(String message);

    /** wavPath is "" when nothing was saved. */
    void speechTranscribeEnd(String wavPath);
}

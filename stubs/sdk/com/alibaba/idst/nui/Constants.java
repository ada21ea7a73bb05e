// Stand-in for the cloud speech recogniser's SDK (no registry serves it): the values the app names.
package com.alibaba.idst.nui;

public class Constants {
    public enum NuiEvent {
        EVENT_ASR_PARTIAL_RESULT, EVENT_SENTENCE_END, EVENT_RESULT_TRANSLATED, EVENT_TRANSCRIBER_COMPLETE,
        EVENT_ASR_ERROR, EVENT_MIC_ERROR, EVENT_DIALOG_EX
    }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum LogLevel { LOG_LEVEL_ERROR }

    public enum VadMode { TYPE_P2T }

    public enum NuiVprEvent { }
}

/*
 * Sits between the main screen and ChatRepository. Chat data reaches observers as ChatDataEvent
 * values on chatEvent, and the recorder's side and status as RecordingUiState values on
 * recordingState. Repository callbacks post copies of their lists, so observers get a snapshot
 * whatever thread the callback runs on. Switching sides takes two steps: setSwitchingSide stores
 * an action and marks the state as switching, and the next onRecordingStopped runs that action
 * once and clears it.
 */
package com.example.lingo.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面状态中心：持有聊天数据事件和录音状态，页面只接收可直接渲染的结果。
 */
public class MainViewModel extends AndroidViewModel {
    /**
     * Event kinds. Only initial, refresh and clear have factories here, and a clear carries null
     * items.
     */
    public static class ChatDataEvent {
        public static final int TYPE_INITIAL = 0;
        public static final int TYPE_REFRESH = 1;
        public static final int TYPE_CLEAR = 2;
        public static final int TYPE_INSERT = 3;
        public static final int TYPE_UPDATE = 4;

        public final int type;
        public final List<ChatItem> items;

        private ChatDataEvent(int type, List<ChatItem> items) {
            this.type = type;
            this.items = items;
        }

        public static ChatDataEvent initial(List<ChatItem> items) {
            return new ChatDataEvent(TYPE_INITIAL, items);
        }

        public static ChatDataEvent refresh(List<ChatItem> items) {
            return new ChatDataEvent(TYPE_REFRESH, items);
        }

        public static ChatDataEvent clear() {
            return new ChatDataEvent(TYPE_CLEAR, null);
        }
    }

    /**
     * side holds one of the SIDE constants. switching marks the gap between asking to change sides
     * and the old recording stopping.
     */
    public static class RecordingUiState {
        public static final int SIDE_NONE = -1;
        public static final int SIDE_LEFT = 0;
        public static final int SIDE_RIGHT = 1;

        public final int side;
        public final boolean recording;
        public final boolean switching;

        public RecordingUiState(int side, boolean recording, boolean switching) {
            this.side = side;
            this.recording = recording;
            this.switching = switching;
        }

        public static RecordingUiState idle() {
            return new RecordingUiState(SIDE_NONE, false, false);
        }
    }

    private final ChatRepository repository;
    private final MutableLiveData<ChatDataEvent> chatEvent = new MutableLiveData<>();
    private final MutableLiveData<RecordingUiState> recordingState = new MutableLiveData<>(RecordingUiState.idle());
    /**
     * Action waiting for the current recording to stop; setSwitchingSide sets it and
     * onRecordingStopped consumes it.
     */
    private Runnable pendingAfterStop;

    public MainViewModel(Application application) {
        super(application);
        repository = new ChatRepository(application);
    }

    public LiveData<ChatDataEvent> getChatEvent() {
        return chatEvent;
    }

    public LiveData<RecordingUiState> getRecordingState() {
        return recordingState;
    }

    public void loadInitialData() {
        // Copies the list so later repository changes can't alter an event already posted.
        repository.loadInitialData(items -> chatEvent.postValue(ChatDataEvent.initial(new ArrayList<>(items))));
    }

    public void refreshFromDatabase() {
        repository.refreshFromDatabase(items -> chatEvent.postValue(ChatDataEvent.refresh(new ArrayList<>(items))));
    }

    public void clearScreen(int maxId) {
        repository.clearScreen(maxId);
        // Uses setValue, so this must run on the main thread, and active observers see the clear
        // before it returns.
        chatEvent.setValue(ChatDataEvent.clear());
    }

    public void restoreClearedScreen(List<ChatItem> items) {
        repository.resetScreenClear();
        // Shows the caller's saved items again without reading the database.
        chatEvent.postValue(ChatDataEvent.refresh(new ArrayList<>(items)));
    }

    public void resetScreenClearAndRefresh() {
        repository.resetScreenClear();
        refreshFromDatabase();
    }

    public void insertItem(ChatItem item) {
        repository.insertItem(item);
    }

    public void updateItem(ChatItem item) {
        repository.updateItem(item);
    }

    public void setRecording(boolean recording, int side) {
        // postValue may run on any thread; two posts before dispatch leave only the later state.
        recordingState.postValue(new RecordingUiState(side, recording, false));
    }

    /**
     * The action runs only once the current recording reports it has stopped. Called on the main
     * thread; setValue makes the switching state readable at once, even by a stop reported
     * before the next dispatch.
     */
    public void setSwitchingSide(int side, Runnable afterStopped) {
        pendingAfterStop = afterStopped;
        recordingState.setValue(new RecordingUiState(side, false, true));
    }

    public void onRecordingStopped() {
        RecordingUiState current = recordingState.getValue();
        // The stored action runs only when a stop arrives during a switch with an action pending.
        // Any other stop returns to idle, including a switch with no action.
        if (current != null && current.switching && pendingAfterStop != null) {
            Runnable action = pendingAfterStop;
            // Cleared before running, so a stop reported from inside the action cannot run it
            // again.
            pendingAfterStop = null;
            // Keeps the new side with recording and switching off. If the action posts its own
            // state before dispatch, observers get that later value.
            recordingState.postValue(new RecordingUiState(current.side, false, false));
            action.run();
            return;
        }
        recordingState.postValue(RecordingUiState.idle());
    }
}

/*
 * Turns a tap on one side's layout into a record action, switching away from the other side first
 * when that side is recording. The Callback supplies the recording state and does the switch;
 * onRecordTap then runs only when switchToSide runs the Runnable it was given.
 */
package com.example.lingo.main;

import android.view.View;

public final class RecordTapHelper {

    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;

    public interface Callback {
        boolean isSideRecording(int side);
        void switchToSide(int side, Runnable onSwitched);
        void onRecordTap(int side);
    }

    private RecordTapHelper() {
    }

    public static void attachTapToRecord(View layout, int side, Callback callback) {
        layout.setOnClickListener(v -> {
            int currentSide = oppositeSide(side);
            if (callback.isSideRecording(currentSide)) {
                callback.switchToSide(side, () -> callback.onRecordTap(side));
            } else {
                callback.onRecordTap(side);
            }
        });
    }

    /**
     * Any value other than SIDE_LEFT, including out-of-range ones, maps to SIDE_LEFT.
     */
    private static int oppositeSide(int side) {
        return side == SIDE_LEFT ? SIDE_RIGHT : SIDE_LEFT;
    }
}

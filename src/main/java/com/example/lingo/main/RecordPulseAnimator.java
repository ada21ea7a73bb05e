/*
 * Runs an endless grow-and-shrink pulse on one record button at a time and puts button scales back
 * to 1 when it stops. start calls stop first, so a pulse already running on the same or another
 * button is cancelled and that button reset before the new one begins. pulsingBtn remembers which
 * button stop has to reset.
 */
package com.example.lingo.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageButton;

public class RecordPulseAnimator {
    private AnimatorSet pulseAnimator;
    private ImageButton pulsingBtn;

    public void start(ImageButton recordBtn) {
        stop();
        if (recordBtn == null) {
            return;
        }

        pulsingBtn = recordBtn;

        // Each 700 ms cycle goes from scale 1 to 1.18 and back to 1 on both axes together,
        // repeating until cancelled.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(recordBtn, View.SCALE_X, 1f, 1.18f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(recordBtn, View.SCALE_Y, 1f, 1.18f, 1f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setDuration(700);
        scaleY.setDuration(700);

        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(scaleX, scaleY);
        pulseAnimator.start();
    }

    public void stop() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (pulsingBtn != null) {
            pulsingBtn.setScaleX(1f);
            pulsingBtn.setScaleY(1f);
            pulsingBtn = null;
        }
    }

    /**
     * Also resets both given buttons whether or not either is the one being pulsed; a null button
     * is skipped.
     */
    public void stopAll(ImageButton recordBtnLeft, ImageButton recordBtnRight) {
        stop();
        resetScale(recordBtnLeft);
        resetScale(recordBtnRight);
    }

    private void resetScale(ImageButton btn) {
        if (btn != null) {
            btn.setScaleX(1f);
            btn.setScaleY(1f);
        }
    }
}

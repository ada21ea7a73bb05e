/*
 * An image view that zooms between 1x and 5x with a pinch and pans with a one-finger drag while
 * zoomed in. Both gestures add to one matrix, and scale tracks the total zoom. apply shows that
 * matrix, or goes back to a centred fit once the zoom returns to 1x.
 */
package com.example.lingo.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that pinches to zoom (1x to 5x) and drags while zoomed. */
public class ZoomableImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom, then scales the matrix by only the part still allowed.
                // For example, at 4x a pinch factor of 1.5 gives next = 5, so the matrix scales by
                // 1.25 around the fingers.
                float next = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The down position is the starting point of the first drag step.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            // Moves the image by how far the finger has gone since the last event, then stores the
            // new position. Drags during a pinch are ignored so the two gestures don't fight.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            apply();
        }
        // Every touch is consumed, so the view keeps getting the move events of each gesture.
        return true;
    }

    private void apply() {
        setScaleType(ScaleType.MATRIX);
        // Back at 1x, the pans and zoom are dropped and the image fits the view again.
        if (scale == 1f) {
            matrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
        }
        setImageMatrix(matrix);
    }
}

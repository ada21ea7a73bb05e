/*
 * Draws a live audio waveform as stacked sine curves that taper at both ends, with height
 * following a loudness value. setRms only stores a clamped target. While active, a Choreographer
 * frame callback eases a smoothed and a displayed amplitude toward that target, advances the
 * animation phases, invalidates and reposts itself. onDraw reads this shared state: when inactive
 * or near silence it draws a flat grey line, otherwise two faint wide glow passes and then six
 * thinner layers. setActive(true) starts the loop and setActive(false) stops it and zeroes every
 * amplitude and phase.
 */
package com.example.lingo.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.lingo.R;

public class AudioWaveformView extends View {

    /**
     * Every per-layer array below is indexed from 0 to LAYER_COUNT-1 by both onDraw and the frame
     * callback, so each must hold at least this many entries.
     */
    private static final int LAYER_COUNT = 6;

    // 关键留白：振幅上限 ~0.96 H，正弦波峰峰附近几乎碰到边。
    private static final float AMP_HEIGHT_RATIO = 0.96f;

    // 驱动强：压缩后 RMS 偏小，用较大增益顶满高度。
    private static final float AMP_BOOST = 1.55f;

    // 基频偏高 → 整片更密、波动更多。
    private static final float BASE_CYCLES = 1.75f;

    // 6 条曲线：频率 / 振幅 / 相位 / 流速 / 粗细 / 透明度各不相同。
    private static final float[] LAYER_CYCLES = {1.62f, 1.74f, 1.86f, 1.68f, 1.80f, 1.72f};
    private static final float[] LAYER_AMP_SCALE = {0.96f, 0.90f, 0.84f, 0.88f, 0.80f, 0.76f};
    private static final float[] LAYER_PHASE_OFFSET = {0f, 0.55f, 1.05f, 1.65f, 0.85f, 1.35f};
    // 流动偏快、不统一步伐
    private static final float[] LAYER_FLOW_SPEED = {0.032f, 0.038f, 0.028f, 0.035f, 0.030f, 0.034f};
    // 末条加粗做主旋律，其余偏细凑密度
    private static final float[] LAYER_STROKE_DP = {1.1f, 1.0f, 0.95f, 1.05f, 0.90f, 2.2f};
    // 末条 alpha 拉满压住视觉，其余偏淡铺底
    private static final int[] LAYER_ALPHA = {55, 75, 95, 110, 130, 235};

    /**
     * One Paint and one Path are shared by all passes, so each pass sets its own alpha and stroke
     * width and the path is reset before every curve.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Choreographer choreographer = Choreographer.getInstance();

    private Choreographer.FrameCallback frameCallback;
    private boolean active;

    /**
     * Loudness in 0..1 from setRms; smoothedRms chases it, compressRms reshapes that, and
     * displayAmplitude chases the result, which is the only value onDraw scales by.
     */
    private float targetRms;
    private float smoothedRms;
    private float displayAmplitude;
    private float breathPhase;
    private float glowPhase;
    private final float[] layerAnimPhase = new float[LAYER_COUNT];

    private int waveColor;
    private int idleColor;

    // 低于该振幅视为静音，只画待机直线
    private static final float SILENCE_THRESHOLD = 0.03f;

    public AudioWaveformView(Context context) {
        super(context);
        init(context);
    }

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        waveColor = ContextCompat.getColor(context, R.color.themeColor);
        idleColor = ContextCompat.getColor(context, R.color.textGray);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        frameCallback = frameTimeNanos -> {
            if (!active) {
                return;
            }

            // Rising input is followed faster than falling input: from 0 toward a target of 1 one
            // frame gives 0.48, and dropping back to 0 from 0.48 gives 0.48*0.78=0.374.
            if (targetRms > smoothedRms) {
                smoothedRms += (targetRms - smoothedRms) * 0.48f;
            } else {
                smoothedRms += (targetRms - smoothedRms) * 0.22f;
            }

            float compressed = compressRms(smoothedRms);
            if (compressed > displayAmplitude) {
                displayAmplitude += (compressed - displayAmplitude) * 0.42f;
            } else {
                displayAmplitude += (compressed - displayAmplitude) * 0.20f;
            }

            // Phases advance only above the silence threshold, so the curves freeze in place
            // during quiet and resume from there; speed runs from 0.55 up to about 1.22, since
            // compressRms caps input near 0.893.
            if (displayAmplitude > SILENCE_THRESHOLD) {
                float speed = 0.55f + displayAmplitude * 0.75f;
                breathPhase += 0.062f;
                glowPhase += 0.028f * speed;
                for (int i = 0; i < LAYER_COUNT; i++) {
                    layerAnimPhase[i] += LAYER_FLOW_SPEED[i] * speed;
                }
            }

            invalidate();
            // Reposting every frame keeps the loop alive; it ends only when a frame sees active
            // false and returns without reposting, or when the callback is removed.
            choreographer.postFrameCallback(frameCallback);
        };
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    /**
     * Values outside 0..1 are clamped, so 1.7 becomes 1 and -0.2 becomes 0.
     */
    public void setRms(float rms) {
        targetRms = Math.max(0f, Math.min(rms, 1f));
    }

    public void setActive(boolean shouldAnimate) {
        if (active == shouldAnimate) {
            // Re-posting while already active restarts the loop after onDetachedFromWindow removed
            // the callback but left active true. A loop still running is removed first, so only
            // one runs.
            if (shouldAnimate) {
                choreographer.removeFrameCallback(frameCallback);
                choreographer.postFrameCallback(frameCallback);
            }
            return;
        }

        // Turning off also clears all state, so the next start rises from zero instead of jumping
        // to old levels.
        active = shouldAnimate;
        if (shouldAnimate) {
            choreographer.postFrameCallback(frameCallback);
        } else {
            choreographer.removeFrameCallback(frameCallback);
            targetRms = 0f;
            smoothedRms = 0f;
            displayAmplitude = 0f;
            breathPhase = 0f;
            glowPhase = 0f;
            for (int i = 0; i < LAYER_COUNT; i++) {
                layerAnimPhase[i] = 0f;
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        if (width <= 0f || height <= 0f) {
            return;
        }

        float centerY = height * 0.5f;
        float padX = dp(6f);
        // 留出 stroke 外扩 + 少量边距，保证峰峰值不裁切
        float maxStroke = dp(2.2f) * 0.5f;
        float headroom = dp(2.0f) + maxStroke;
        // With height 100px at density 2: centerY 50, headroom 4+2.2=6.2, fullAmp=43.8*0.96≈42.05;
        // the dp(3) floor keeps a tiny view from getting zero or negative amplitude.
        float fullAmp = Math.max(centerY - headroom, dp(3f)) * AMP_HEIGHT_RATIO;

        if (!active || displayAmplitude < SILENCE_THRESHOLD) {
            drawIdleLine(canvas, padX, width, centerY);
            return;
        }

        // Breath swings between 0.72 and 1.0, so the height pulses gently even at steady input.
        float breath = 0.86f + 0.14f * (float) Math.sin(breathPhase);
        // With displayAmplitude 0.5 and breath 1, amp=0.5*42.05*1.55≈32.6, under the fullAmp cap;
        // louder input clips at fullAmp.
        float amp = Math.min(displayAmplitude * fullAmp * AMP_BOOST * breath, fullAmp);

        // Color is set once here; drawWaveLayer only overrides alpha, so every wave pass shares
        // this hue.
        paint.setColor(waveColor);

        // The two glow passes share glowPhase and use low alpha with wide strokes, drawn first so
        // the thin layers lie on top.
        float glowAmp = Math.min(amp * 1.06f, fullAmp);
        drawWaveLayer(canvas, width, centerY, padX, glowAmp, BASE_CYCLES, glowPhase, 38, dp(7f));

        float accentAmp = Math.min(amp * 1.02f, fullAmp);
        drawWaveLayer(canvas, width, centerY, padX, accentAmp, BASE_CYCLES * 1.04f, glowPhase + 0.35f, 58, dp(5f));

        for (int i = 0; i < LAYER_COUNT; i++) {
            // 各层用倍率制造铺满但不杂乱的叠层
            float layerAmp = amp * LAYER_AMP_SCALE[i];
            // Layers draw in index order, so the last, thickest and most opaque one ends up on
            // top.
            drawWaveLayer(canvas, width, centerY, padX, layerAmp,
                    LAYER_CYCLES[i], LAYER_PHASE_OFFSET[i] + layerAnimPhase[i],
                    LAYER_ALPHA[i], dp(LAYER_STROKE_DP[i]));
        }
    }

    private void drawIdleLine(Canvas canvas, float padX, float width, float centerY) {
        paint.setColor(idleColor);
        // Alpha must follow setColor, which replaces the alpha channel too.
        paint.setAlpha(120);
        paint.setStrokeWidth(dp(1.5f));
        canvas.drawLine(padX, centerY, width - padX, centerY, paint);
    }

    private void drawWaveLayer(Canvas canvas, float width, float centerY, float padX,
                               float amplitude, float cycles, float phase, int alpha, float strokeWidth) {
        if (amplitude <= 0f) {
            return;
        }

        paint.setAlpha(alpha);
        paint.setStrokeWidth(strokeWidth);

        path.reset();
        // At least 128 segments, else one per 2dp: a 1080px width at density 3 gives 180.
        int segments = Math.max(128, (int) (width / dp(2f)));
        float drawWidth = width - padX * 2f;

        for (int i = 0; i <= segments; i++) {
            float t = i / (float) segments;
            float x = padX + drawWidth * t;

            // The envelope is 0 at both ends, so every curve starts and ends on the center line at
            // padX.
            float envelope = centerEnvelope(t);
            float wave = (float) (
                    Math.sin(t * cycles * Math.PI * 2f + phase) * amplitude * envelope
            );

            float y = centerY + wave;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        canvas.drawPath(path, paint);
    }

    // 两端收拢为 0、中间最大的包络
    private float centerEnvelope(float t) {
        // At t=0.5 this is 1; at t=0.25 sin is 0.707, raised to 1.35 gives about 0.626, narrowing
        // the bulge toward the middle.
        return (float) Math.pow((float) Math.sin(Math.PI * t), 1.35f);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (frameCallback != null) {
            // Only the callback is removed here; active and the animation state are left as they
            // are.
            choreographer.removeFrameCallback(frameCallback);
        }
        super.onDetachedFromWindow();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float compressRms(float rms) {
        if (rms <= 0f) {
            return 0f;
        }
        // A soft knee: 1 maps to about 0.893 and 0.5 to about 0.472, so loud input is squeezed
        // more than quiet input.
        return rms / (1f + rms * 0.12f);
    }
}

/*
 * Draws a circular porthole of animated water behind a text view's own text. setSeaState sets a
 * target roughness and a water colour. Each onDraw measures the time since the last frame, eases
 * the roughness toward its target, advances the wave phase, and fills two sine-wave layers clipped
 * to the circle before the text is drawn. While animation is enabled and the view is shown, each
 * frame schedules the next one.
 */
package com.torrelix.jcompass.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class SeaStateView extends AppCompatTextView {

    /** Time constant for easing the roughness toward its target. */
    private static final float ROUGHNESS_EASE_SECONDS = 0.5f;

    // In dp.

    /** Gap between the view's edge and the porthole. */
    private static final float RING_INSET_DP = 3f;
    private static final float CALM_AMPLITUDE_DP = 1.5f;
    private static final float ROUGH_AMPLITUDE_DP = 6f;

    /** Water level, as a fraction of the porthole's height. */
    private static final float CALM_LEVEL = 0.42f;
    private static final float ROUGH_LEVEL = 0.58f;

    /** Phase advance per second. */
    private static final float CALM_SPEED = 1.2f;
    private static final float ROUGH_SPEED = 5f;

    private final float mDensity;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPorthole = new Path();
    private final Path mWave = new Path();

    private float mTargetRoughness = 0f;
    private float mRoughness = 0f;
    private int mWaterColor = 0xFF4F9A7A;
    private float mPhase = 0f;
    private long mLastFrameNanos = 0L;

    public SeaStateView(Context context) {
        this(context, null);
    }

    public SeaStateView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SeaStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        // Adds a text shadow with a blur radius of 3 dp, dropped 1 dp down.
        setShadowLayer(RING_INSET_DP * mDensity, 0, mDensity, 0xCC0A1418);
    }

    /** Sets the target roughness, clamped to [0, 1], and the water colour. */
    public void setSeaState(float roughness, int waterColor) {
        mTargetRoughness = Math.max(0f, Math.min(1f, roughness));
        mWaterColor = waterColor;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing this makes the first frame after reattach use dt 0 rather than the whole
        // detached gap.
        mLastFrameNanos = 0L;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // dt is 0 on the first frame and capped at 0.1 s, so a stall never makes the waves jump.
        float dt = mLastFrameNanos == 0L ? 0f : Math.min((now - mLastFrameNanos) / 1_000_000_000f, 0.1f);
        mLastFrameNanos = now;
        // With animations off no further frames come, so the roughness goes straight to its target.
        boolean animating = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled();

        // An exponential ease that does not depend on frame rate: 0.5 s closes 1 − e⁻¹ ≈ 63% of
        // the gap, and a 60 fps frame closes about 3.3%.
        mRoughness += (mTargetRoughness - mRoughness) * (animating ? 1f - (float) Math.exp(-dt / ROUGHNESS_EASE_SECONDS) : 1f);
        if (animating) {
            mPhase += lerp(CALM_SPEED, ROUGH_SPEED, mRoughness) * dt;
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float inset = RING_INSET_DP * mDensity;
        // Half the smaller side less the inset. Nothing is drawn when this is not positive.
        float radius = Math.min(cx, cy) - inset;
        if (radius > 0) {
            mPorthole.reset();
            mPorthole.addCircle(cx, cy, radius, Path.Direction.CW);

            canvas.save();
            canvas.clipPath(mPorthole);

            float level = lerp(CALM_LEVEL, ROUGH_LEVEL, mRoughness);
            // The level is measured up from the bottom: 0.42 puts the water top at cy +
            // 0.16·radius.
            float top = cy + radius - 2f * radius * level;
            float amplitude = lerp(CALM_AMPLITUDE_DP, ROUGH_AMPLITUDE_DP, mRoughness) * mDensity;
            float wavelength = radius * 1.4f;

            // Swell behind, sea ahead.
            mBackPaint.setColor(withAlpha(mWaterColor, 0x66));
            // The back swell sits 0.4 amplitude higher, uses a longer wavelength and a reversed,
            // offset phase, so it drifts against the front wave.
            drawWave(canvas, mBackPaint, cx, cy, radius, top - 0.4f * amplitude,
                    0.8f * amplitude, 1.8f * radius, -mPhase * 0.8f + 1.7f);
            mFrontPaint.setColor(withAlpha(mWaterColor, 0xC0));
            drawWave(canvas, mFrontPaint, cx, cy, radius, top, amplitude, wavelength, mPhase);

            canvas.restore();
        }

        // Called after the water is drawn, so the text lies on top of it.
        super.onDraw(canvas);

        if (animating && isAttachedToWindow() && isShown()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float cx, float cy, float radius,
                          float top, float amplitude, float wavelength, float phase) {
        float left = cx - radius;
        float right = cx + radius;
        float bottom = cy + radius;
        // k = 2*pi/wavelength.
        float k = (float) (2 * Math.PI / wavelength);

        // One point per dp, at least one per pixel.
        float step = Math.max(1f, mDensity);
        mWave.reset();
        // Starts at the bottom-left, follows the crest and then closes along the bottom, so the
        // fill covers everything below the wave.
        mWave.moveTo(left, bottom);
        // A second, shorter harmonic grows with the roughness.
        for (float x = left; x <= right + step; x += step) {
            float y = top + amplitude * (float) Math.sin(k * x + phase)
                    + 0.35f * amplitude * mRoughness * (float) Math.sin(2.3f * k * x - 1.6f * phase);
            mWave.lineTo(x, y);
        }
        mWave.lineTo(right + step, bottom);
        mWave.close();
        canvas.drawPath(mWave, paint);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Replaces the colour's alpha. */
    private static int withAlpha(int color, int alpha) {
        // For example, 0xFF4F9A7A with alpha 0x66 becomes 0x664F9A7A.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}

/*
 * One ValueAnimator drives a shared progress value from 0 to 1 every two seconds. Each tick stores
 * the value and invalidates, and onDraw turns it into rings painted before the image, so they sit
 * behind it. The animator field doubles as the on/off switch: rings are drawn only while it is
 * non-null. Detaching from the window stops the animator so the infinite animation does not keep
 * running for a view that is off screen.
 */
package com.free.android.vpnova.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * ImageView that, while rippling, draws rings spreading out from behind its image and fading as
 * they grow. startRipple() starts the rings, stopRipple() removes them.
 */
public class RippleImageView extends ImageView {
    /**
     * This many rings are drawn at once, spaced 1/RING_COUNT of a cycle apart.
     */
    private static final int RING_COUNT = 2;
    /**
     * Length of one cycle in ms; each ring takes this long to grow from the inner to the outer
     * radius.
     */
    private static final long DURATION = 2000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Current position in the cycle, in [0, 1]. The update listener writes it and onDraw reads it.
     */
    private float progress;

    public RippleImageView(Context context) {
        super(context);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);
    }

    /**
     * Starts the rings; a second call while they run does nothing.
     */
    public void startRipple() {
        // Only a running animator blocks a restart; stopRipple sets the field to null, so the next
        // call builds a fresh animator.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        // Repeating with the default restart mode makes progress jump from 1 back to 0, and the
        // modulo in onDraw keeps both rings evenly spaced across that jump.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting progress and invalidating removes the rings at once, because onDraw skips them
        // when animator is null.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends the infinite animator when the view leaves the window; after the view
        // is attached again, startRipple must be called once more.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The outer ring fits the shorter side. For example, a 100x80 view gives a maxRadius
            // of 40 and a minRadius of 24.
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            float minRadius = maxRadius * 0.6f;
            // The rings are evenly spaced in time; each grows from minRadius to maxRadius and
            // fades out on the way.
            for (int i = 0; i < RING_COUNT; i++) {
                // With two rings and progress 0.7, ring 0 sits at p = 0.7 and ring 1 at (0.7 +
                // 0.5) % 1 = 0.2.
                float p = (progress + (float) i / RING_COUNT) % 1f;
                // Alpha falls linearly from 90 at p = 0 to 0 at p = 1; for example, p = 0.2 gives
                // 72. The ring is drawn in white at that alpha.
                ringPaint.setAlpha((int) (90 * (1f - p)));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * p, ringPaint);
            }
        }
        // super.onDraw runs after the rings, so the image is painted on top of them.
        super.onDraw(canvas);
    }
}

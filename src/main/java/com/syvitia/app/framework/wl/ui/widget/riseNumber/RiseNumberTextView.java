/*
 * A TextView that shows a whole number counting from fromNumber up to the number set. start()
 * builds a fresh ValueAnimator between the two values and writes the truncated current value into
 * the text on every frame. Because the count is built at start() time, setNumber() and
 * setDuration() only affect the next start() call.
 */
package com.syvitia.app.framework.wl.ui.widget.riseNumber;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts up from fromNumber to the number set, over the set duration, once start()
 * is called.
 */
public class RiseNumberTextView extends TextView {
    public float fromNumber = 0f;
    private int number;
    private long duration = 1000;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Starts the count; a count still running is cancelled first. The text ends on the number.
     */
    public void start() {
        // Stops the previous count, so two animators never write into the same text at once.
        if (animator != null) {
            animator.cancel();
        }
        // The animation runs over floats, so fromNumber may be fractional, and a number below
        // fromNumber counts down.
        animator = ValueAnimator.ofFloat(fromNumber, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value comes back as a boxed Float, and the int cast truncates it:
                // at 37.8 the text reads "37". The last frame is exactly number, so the count ends
                // on it.
                setText(String.valueOf((int) (float) (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}

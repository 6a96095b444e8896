/*
 * Two static helpers play a show or hide animation on any view. They keep no state of their own,
 * so each call first stops whatever matching animation the view is already running and then starts
 * again.
 */
package com.free.android.vpnova.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small show/hide animations for whole views.
 */
public class AnimationShowUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * Fades the view in (STATE_SHOW) or out (STATE_HIDDEN) over ms milliseconds. The view is made
     * visible before a fade-in and set GONE when a fade-out ends (its alpha then goes back to 1, so
     * a later plain setVisibility shows it). The fade animates the alpha property, so a view
     * animation started or cleared on the same view does not stop it.
     */
    public static void fadeByState(final View view, AnimationState state, int ms) {
        if (view == null) {
            return;
        }
        // Cancelling first stops a pending fade-out, whose end action would otherwise set the view
        // GONE right after it was shown again.
        view.animate().cancel();
        if (state == AnimationState.STATE_SHOW) {
            if (view.getVisibility() != View.VISIBLE) {
                // The view starts from transparent only if it was hidden; a visible view keeps its
                // current alpha, so a half-done fade-out turns back from where it stands.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(ms);
        } else {
            // An already hidden view has nothing to fade, so it is set GONE at once; an INVISIBLE
            // view also ends up GONE.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.GONE);
                return;
            }
            view.animate().alpha(0f).setDuration(ms).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Makes the view visible and slides it up from its own height below into place over ms
     * milliseconds.
     */
    public static void slideUpShow(View view, long ms) {
        if (view == null) {
            return;
        }
        // clearAnimation stops any running view animation so the slide always starts from below.
        // It does not touch the alpha animation started by fadeByState.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        // The slide goes from one own height down to zero in relative units. For example, a 200 px
        // tall view starts 200 px lower and ends at its layout position. Only the drawing moves;
        // layout and touch area stay in place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(ms);
        view.startAnimation(animation);
    }
}

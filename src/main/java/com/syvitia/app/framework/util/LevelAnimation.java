/*
 * Animates a Drawable's level from 0 to 10000, the full range setLevel accepts, following the
 * animation's interpolated time.
 */
package com.syvitia.app.framework.util;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class LevelAnimation extends Animation {
    final Drawable drawable;

    public LevelAnimation(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime,
            Transformation transformation) {
        // For example, interpolatedTime 0.25 sets level 2500; rounding keeps the level a whole
        // number.
        drawable.setLevel(java.lang.Math.round((float) 10000 * interpolatedTime));
    }
}

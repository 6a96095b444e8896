package com.free.android.vpnova.ui.widget.dashboard;

import android.view.animation.Interpolator;

/**
 * Elastic ease-out interpolator.
 */

public final class ElasticInterpolator implements Interpolator {
  private final float period;

  /**
   * Instantiates a new elastic interpolator.
   */
  public ElasticInterpolator() {
    this.period = 0.4f;
  }

  @Override
  public final float getInterpolation(float x) {
    // At x = 0 the sine is sin(−π/2) = −1, giving 0. At x = 1 the result is 1 + 2^−10 ≈ 1.001,
    // with decaying overshoots in between.
    return (float) (Math.pow(2.0f, (-10.0f * x)) *

            // sinus-shape for elasticity + offset for start at zero
            Math.sin(((x - this.period / 4.0f) * (2.0f * Math.PI)) / 0.4f) + 1.0f);
  }
}

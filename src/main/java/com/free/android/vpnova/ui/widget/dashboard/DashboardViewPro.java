/*
 * Draws a 260° gauge that is open at the bottom. A track arc follows an animated percent, an
 * optional gradient arc follows a second animated value, and ten numeric labels sit inside the
 * arc. setPercent and setPercentBackGroud start ValueAnimators that write percent or
 * backgroundPercent and then invalidate. onDraw turns those values into ratios and arcs, and
 * drawScale places and tints the labels from the same state. onMeasure sets the center and arc
 * bounds, while the label radius comes from setWidth.
 */
package com.free.android.vpnova.ui.widget.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.free.vpn.core.util.TimeUtil2;
import com.freevpn.android.nova.R;

public class DashboardViewPro extends View {

  /**
   * mPaint strokes the track arc and also measures "0" at 10sp in onMeasure; gradientPaint gets a
   * fresh shader on each frame it draws.
   */
  private Paint mPaint, gradientPaint;
  private Rect textBounds;

  /**
   * Degrees clockwise from 3 o'clock, as drawArc uses them; 140 + 260 ends at 400, i.e. 40°, which
   * leaves a 100° gap centred on the bottom.
   */
  private int startAngle = 140;
  private int sweepAngle = 260;
  private int radius;

  private int strokeWidth;
  private int labelOffset;

  private long percentDuration, backgroundDuration;

  private float centerX, centerY;
  private Paint labelPaint;

  private int minValue = 0;
  private int maxValue = 800;

  private float backgroundPercent;
  private float backgroundRatio;
  private float percentRatio;
  private int endColor;

  private Context mContext;

  private String[] scaleLabels;
  private int scaleCount = 9;
  private int width;
  private RectF arcBounds;
  private ValueAnimator percentAnimator, backgroundAnimator;
  /**
   * Shared by both animators; the curve starts at 0 and swings around 1 before settling, so
   * animated values overshoot their target mid-run.
   */
  private TimeInterpolator interpolator = new ElasticInterpolator();

  /**
   * Target of the last finished or cancelled animation, used as the start of the next one.
   */
  private float lastPercent = 0f;
  private float lastBackgroundPercent = 0;
  private float percent;
  private int startColor;
  /**
   * configProgress enables the gradient arc and label highlighting; showFontAnim forces a full
   * track arc and lets labels become visible.
   */
  private boolean configProgress;
  private boolean showFontAnim = false;

  public DashboardViewPro(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  private void init() {
    startColor = getContext().getResources().getColor(R.color.colorAccent);
    endColor = getContext().getResources().getColor(R.color.colorPrimaryDark);

    strokeWidth = dpToPx(18);
    labelOffset = strokeWidth + dpToPx(2);

    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(strokeWidth);
    mPaint.setColor(ContextCompat.getColor(getContext(), R.color.shadow));

    gradientPaint = new Paint();
    gradientPaint.setAntiAlias(true);
    gradientPaint.setStrokeWidth(strokeWidth);
    gradientPaint.setStyle(Paint.Style.STROKE);
    gradientPaint.setStrokeCap(Paint.Cap.ROUND);
    gradientPaint.setDither(true);

    arcBounds = new RectF();
    textBounds = new Rect();

    // Scale
    scaleLabels = new String[scaleCount + 1];

    // With maxValue 800 and scaleCount 9, the integer step is 800 / 8 = 100, taken before
    // multiplying, so the ten labels read "0" to "900".
    for (int i = 0; i < scaleLabels.length; i++) {
      scaleLabels[i] = String.valueOf(maxValue / (scaleCount - 1) * i);
    }

    labelPaint = new Paint();
    labelPaint.setAntiAlias(true);
    labelPaint.setTextSize(spToPx(14));
    labelPaint.setStyle(Paint.Style.FILL);
    labelPaint.setColor(getContext().getResources().getColor(R.color.white));
    labelPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/dinot_cond.ttf"));
  }

  /**
   * Sets the diameter that onDraw uses for the label radius; it is independent of the measured
   * size and stays 0 until called.
   */
  public void setWidth(int downWidth) {
    this.width = downWidth;
  }

  /**
   * Animates percent from the last target to a; the end listener clamps percent to 0..100.
   */
  public void setPercent(int a) {
    setAnimator(a);
  }

  public void setPercentBackGroud(int a) {
    setBackGroudAnimator(a);
  }

  public void setIsShowFontAnim(boolean a) {
    showFontAnim = a;
  }

  public void setisConfigProgress(boolean isConfig) {
    configProgress = isConfig;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Center and arc bounds all come from the measured width, so the gauge is laid out as a square
    // and the height is unused; bounds sit a full stroke inside the padding, keeping the stroke
    // and round caps within the view.
    int mWidth = getMeasuredWidth();

    // center coordinates
    centerX = mWidth / 2f;
    centerY = mWidth / 2f;

    // arc bounds
    arcBounds.set(
        getPaddingLeft() + strokeWidth,
        getPaddingTop() + strokeWidth,
        getMeasuredWidth() - getPaddingRight() - strokeWidth,
        getMeasuredWidth() - getPaddingBottom() - strokeWidth);

    // Only the pixel height of "0" at 10sp is kept; drawScale uses it to drop labels below their
    // anchor points.
    mPaint.setTextSize(spToPx(10));
    mPaint.getTextBounds("0", 0, 1, textBounds);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // E.g. percent 50 → ratio 0.5 → 130° sweep; radius is recomputed every frame from the setWidth
    // value.
    percentRatio = percent / 100;
    backgroundRatio = backgroundPercent / 100;
    radius = (width - strokeWidth * 2) / 2;

    // draw circle arc
    float ratio = percentRatio;

    // showFontAnim draws the whole track whatever percent is (100 is clamped to 1 below); elastic
    // overshoot above 1 is clamped too, and a ratio at or below 0 draws nothing.
    if (showFontAnim) {
      ratio = 100;
    }
    if (ratio > 1) {
      ratio = 1;
    }
    if (ratio <= 0) {
      // do nothing
    } else {
      canvas.drawArc(arcBounds, startAngle, this.sweepAngle * ratio, false, mPaint);
    }

    // draw config speed
    if (configProgress) {
      float configRatio = backgroundRatio;
      // Only installs the gradient shader on gradientPaint, so it must run before the arc below.
      drawBackgroundProgressArc(canvas);

      if (configRatio > 1) {
        configRatio = 1;
      }

      if (configRatio <= 0) {
        // do nothing
      } else {
        // Drawn after the track so the gradient lies on top, with the same clamping.
        canvas.drawArc(
            arcBounds, startAngle, this.sweepAngle * configRatio, false, gradientPaint);
      }
    }
    drawScale(canvas);
  }

  /** set the gradient shader of the config progress arc */
  private void drawBackgroundProgressArc(Canvas canvas) {
    // 260 / 360 ≈ 0.722 puts endColor where the gauge's span ends; rotating by 90° moves the
    // gradient start from 3 o'clock to 6 o'clock, so colours ramp from 90° to 350° and stay
    // endColor beyond that.
    float sweepAngle = (1f * this.sweepAngle) / 360f;
    SweepGradient gradient = new SweepGradient(
        centerX, centerY,
        new int[] { startColor, endColor },
        new float[] { 0f, sweepAngle }
    );
    Paint paint = this.gradientPaint;
    Matrix gradientMatrix = new Matrix();
    gradientMatrix.setRotate(90f, centerX, centerY);
    gradient.setLocalMatrix(gradientMatrix);
    paint.setShader(gradient);
  }

  /** draw scale */
  private void drawScale(Canvas canvas) {
    canvas.save();
    // About 28.9° between labels; i runs 0..9, so the ten labels span 140° to 400°.
    float angle = 1f * this.sweepAngle / scaleCount;

    // With showFontAnim off, every label is drawn at alpha 0 and the method returns.
    if (!showFontAnim) {
      labelPaint.setAlpha(0);

      for (int i = 0; i <= scaleCount; i++) {
        float progress = startAngle + i * angle;
        float[] pos = polarPoint(radius - labelOffset, progress);
        String text = scaleLabels[i];
        float k = progress % 360;

        // The angle is reduced mod 360 only for alignment: 135°–225° aligns LEFT, near 0° aligns
        // RIGHT, the rest CENTER; e.g. 140° → LEFT, 226.7° → CENTER, 400° → 40° → RIGHT.
        if (k > 135 && k < 225) {
          labelPaint.setTextAlign(Paint.Align.LEFT);
        } else if ((k >= 0 && k < 45) || (k > 315 && k <= 360)) {
          labelPaint.setTextAlign(Paint.Align.RIGHT);
        } else {
          labelPaint.setTextAlign(Paint.Align.CENTER);
        }

        int length = textBounds.height();

        // Labels 2..7 drop a full "0" height below their point; the two at each end drop half of
        // it, by integer division.
        if (i > 1 && i < scaleCount - 1) {
          canvas.drawText(text, pos[0], pos[1] + length, labelPaint);
        } else {
          canvas.drawText(text, pos[0], pos[1] + length / 2, labelPaint);
        }
      }
      return;
    }

    for (int i = 0; i <= scaleCount; i++) {
      float progress = startAngle + i * angle;
      float[] pos = polarPoint(radius - labelOffset, progress);
      String text = scaleLabels[i];
      float k = progress % 360;

      if (k > 135 && k < 225) {
        labelPaint.setTextAlign(Paint.Align.LEFT);
      } else if ((k >= 0 && k < 45) || (k > 315 && k <= 360)) {
        labelPaint.setTextAlign(Paint.Align.RIGHT);
      } else {
        labelPaint.setTextAlign(Paint.Align.CENTER);
      }

      int length = textBounds.height();

      // Labels valued at most backgroundRatio × 1000 are highlighted: backgroundPercent 45 gives
      // 450, so "0"–"400" use text_color_t1 at alpha 100 and the rest white at alpha 25. At ratio
      // 0 all labels stay dim, "0" included. setAlpha follows setColor because setColor also
      // replaces alpha.
      if (configProgress) {
        if (TimeUtil2.parseInt(scaleLabels[i]) <= (backgroundRatio * 1000) && backgroundRatio == 0) {
          labelPaint.setColor(getContext().getResources().getColor(R.color.white));
          labelPaint.setAlpha(25);
        } else if (TimeUtil2.parseInt(scaleLabels[i]) <= (backgroundRatio * 1000)) {
          labelPaint.setColor(getContext().getResources().getColor(R.color.text_color_t1));
          labelPaint.setAlpha(100);
        } else {
          labelPaint.setColor(getContext().getResources().getColor(R.color.white));
          labelPaint.setAlpha(25);
        }
      } else {
        // Without configProgress, labels valued zero or more get alpha 0 and any others get alpha
        // 25.
        labelPaint.setColor(getContext().getResources().getColor(R.color.white));
        if (TimeUtil2.parseInt(scaleLabels[i]) == 0 || TimeUtil2.parseInt(scaleLabels[i]) > 0) {
          labelPaint.setAlpha(0);
        } else {
          labelPaint.setAlpha(25);
        }
      }

      if (i > 1 && i < scaleCount - 1) {
        canvas.drawText(text, pos[0], pos[1] + length, labelPaint);
      } else {
        canvas.drawText(text, pos[0], pos[1] + length / 2, labelPaint);
      }
    }
  }

  /** set current speed animator */
  private void setAnimator(float targetPercent) {

    final float tp = targetPercent;
    // cancel() also delivers onAnimationEnd below, so lastPercent already holds the cancelled
    // target when the new range is built.
    if (percentAnimator != null && percentAnimator.isRunning()) {
      percentAnimator.cancel();
    }
    // 20 ms per point of change, e.g. 0 → 75 gives 1500 ms; the cast truncates the difference
    // before multiplying, and an unchanged target gives 0 ms.
    percentDuration = (long) (Math.abs(targetPercent - lastPercent)) * 20;
    percentAnimator = ValueAnimator.ofFloat(lastPercent, targetPercent).setDuration(percentDuration);
    percentAnimator.setInterpolator(interpolator);

    percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        percent = (Float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });

    percentAnimator.addListener(new AnimatorListenerAdapter() {
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Stores the target, not the last animated value, then pulls any out-of-range percent back
        // into 0..100 and redraws.
        lastPercent = tp;

        if (percent < 0) {
          percent = 0;
          invalidate();
        }

        if (percent > 100) {
          percent = 100;
          invalidate();
        }
      }
    });

    percentAnimator.start();
  }

  /** set max speed animator */
  private void setBackGroudAnimator(float targetPercent) {

    final float backPer = targetPercent;

    if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
      backgroundAnimator.cancel();
    }
    backgroundDuration = (long) (Math.abs(targetPercent - lastBackgroundPercent)) * 20;
    // Always runs 3000 ms whatever the distance; otherwise it mirrors setAnimator for
    // backgroundPercent.
    backgroundAnimator = ValueAnimator.ofFloat(lastBackgroundPercent, targetPercent).setDuration(3000);
    backgroundAnimator.setInterpolator(interpolator);

    backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        backgroundPercent = (Float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });

    backgroundAnimator.addListener(new AnimatorListenerAdapter() {
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        lastBackgroundPercent = backPer;

        if (backgroundPercent < 0) {
          backgroundPercent = 0;
          invalidate();
        }

        if (backgroundPercent > 100) {
          backgroundPercent = 100;
          invalidate();
        }
      }
    });

    backgroundAnimator.start();
  }

  /**
   * Uses the system display metrics, not this view's context, and truncates to whole pixels.
   */
  private static int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
  }

  private static int
  spToPx(int sp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
  }

  /** get polar point */
  private float[] polarPoint(int r, float angle) {
    // Every branch works out to (centerX + r·cos a, centerY + r·sin a) with y pointing down,
    // matching drawArc's clockwise angles; 400° takes the last branch and lands where 40° does.
    // E.g. a = 180 and r = 100 give (centerX − 100, centerY).
    float[] point = new float[2];
    double theta = Math.toRadians(angle);

    if (angle < 90) {
      point[0] = (float) (centerX + r * Math.cos(theta));
      point[1] = (float) (centerY + r * Math.sin(theta));
    } else if (angle == 90) {
      point[0] = centerX;
      point[1] = centerY + r;
    } else if (angle > 90 && angle < 180) {
      theta = (180f - angle) * Math.PI / 180;
      point[0] = (float) (centerX - r * Math.cos(theta));
      point[1] = (float) (centerY + r * Math.sin(theta));
    } else if (angle == 180) {
      point[0] = centerX - r;
      point[1] = centerY;
    } else if (angle > 180 && angle < 270) {
      theta = (angle - 180f) * Math.PI / 180f;
      point[0] = (float) (centerX - r * Math.cos(theta));
      point[1] = (float) (centerY - r * Math.sin(theta));
    } else if (angle == 270) {
      point[0] = centerX;
      point[1] = centerY - r;
    } else {
      theta = (360f - angle) * Math.PI / 180f;
      point[0] = (float) (centerX + r * Math.cos(theta));
      point[1] = (float) (centerY - r * Math.sin(theta));
    }
    return point;
  }

}

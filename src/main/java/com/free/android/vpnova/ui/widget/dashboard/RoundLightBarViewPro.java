/*
 * Strokes a full-circle gradient ring over the ImageView's drawing and turns it one degree
 * clockwise each time onDraw runs. The size comes from onSizeChanged and the colours from
 * resources. rotation is the only state carried between frames; since the class never calls
 * invalidate, redraws triggered elsewhere set the spin rate.
 */
package com.free.android.vpnova.ui.widget.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.freevpn.android.nova.R;
import com.syvitia.util.DisplayUtil;

public class RoundLightBarViewPro extends ImageView {
  private int diameter;
  private int strokeWidth;
  private int centerX;
  private float arcInset;
  private int centerY;
  SweepGradient sweepGradient;
  private Paint arcPaint;
  /**
   * Shared gradient rotation and arc start angle; it goes 120 … 359, then back to 1.
   */
  private int rotation = 120;
  private Context mContext;

  public RoundLightBarViewPro(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundLightBarViewPro(Context context, AttributeSet attrs, int defs) {
    super(context, attrs, defs);
    mContext = context;

    // An inset of 5dp plus the 3dp stroke on each side sets the ring's bounding square.
    arcInset = DisplayUtil.dp2px(5.0f);
    strokeWidth = DisplayUtil.dp2px(3.0f);

    arcPaint = new Paint();
    arcPaint.setAntiAlias(true);
    arcPaint.setDither(true);
    arcPaint.setFilterBitmap(true);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeCap(Paint.Cap.ROUND);
    arcPaint.setStrokeWidth(strokeWidth);
    // With SRC_ATOP the ring takes on the alpha already present on the canvas beneath it.
    arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
  }

  /**
   * Replaced by the next onSizeChanged; the center coordinates stay unchanged.
   */
  public void setWidth(int downWidth) {
    this.diameter = downWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    // The leading 0 is transparent; without positions the three colours sit at 0°, 180° and 360°
    // of the gradient, so the ring brightens from a transparent tail.
    int colors[] = {
        0,
        getResources().getColor(R.color.progressStartColorHint),
        getResources().getColor(R.color.progressEndColorHint)
    };

    sweepGradient = new SweepGradient(centerX, centerY, colors, null);

    Matrix matrix = new Matrix();
    matrix.setRotate(rotation, centerX, centerY);
    // Rotating the gradient together with the arc keeps the transparent tail at the arc's start
    // angle.
    sweepGradient.setLocalMatrix(matrix);

    arcPaint.setShader(sweepGradient);

    canvas.drawArc(
            new RectF(
                    0 + strokeWidth + arcInset,
                    0 + strokeWidth + arcInset,
                    diameter - strokeWidth - arcInset,
                    diameter - strokeWidth - arcInset
            ),
            rotation,
            360,
            false,
            arcPaint
    );

    rotation++;

    // Skips 0, which is the same angle as 360°.
    if (rotation == 360) {
      rotation = 1;
    }

    Path path = new Path();
    path.addArc(
            new RectF(
                    0 + strokeWidth + arcInset,
                    0 + strokeWidth + arcInset,
                    diameter - strokeWidth - arcInset,
                    diameter - strokeWidth - arcInset
            ),
            rotation,
            360
    );
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Square assumption: both center coordinates come from w.
    diameter = w;
    centerX = diameter / 2;
    centerY = diameter / 2;
  }
}

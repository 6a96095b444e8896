// Stand-in for com.shehuan.niv.NiceImageView (an image view with rounded corners), written here
// because no registry serves it.
package com.shehuan.niv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose top corners can be cut round, each by its own radius in dp. */
public class NiceImageView extends ImageView {
    private float cornerTopLeftRadius;
    private float cornerTopRightRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        // This stub ignores layout attributes, so radii come only from the setters; the library
        // reads corner, border and circle settings from XML.
        super(context, attrs);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerTopLeftRadius(int cornerTopLeftRadius) {
        this.cornerTopLeftRadius = dp2px(cornerTopLeftRadius);
        invalidate();
    }

    public void setCornerTopRightRadius(int cornerTopRightRadius) {
        this.cornerTopRightRadius = dp2px(cornerTopRightRadius);
        invalidate();
    }

    private float dp2px(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Draws the image clipped to the rounded rectangle of the view. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerTopLeftRadius == 0 && cornerTopRightRadius == 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The bottom corners always stay square here, while the library can also round each bottom
        // corner by its own radius.
        clipPath.addRoundRect(bounds, new float[]{
                cornerTopLeftRadius, cornerTopLeftRadius,
                cornerTopRightRadius, cornerTopRightRadius,
                0, 0,
                0, 0}, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

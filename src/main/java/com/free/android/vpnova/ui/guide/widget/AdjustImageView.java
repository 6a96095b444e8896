package com.free.android.vpnova.ui.guide.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that, after normal measuring, replaces one measured dimension so the view keeps the
 * drawable's height/width ratio. With scale type CENTER_CROP the size from super is kept
 * unchanged.
 */
public class AdjustImageView extends ImageView {
    private float imageRatio;
    private boolean adjustHeight;
    private boolean adjustMaxSize;

    public AdjustImageView(Context context) {
        super(context);
        // Picks up the ratio of a drawable that is already set when construction finishes. Without
        // a drawable the ratio stays 0.
        getImageSize();
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getImageSize();
    }

    /**
     * sets which dimension is adjusted to keep the image's ratio. if
     * <code>true</code> the width is calculated from the measured height, if
     * <code>false</code> the height is calculated from the measured width.
     * default value is <code>false</code>
     * 
     * @param value
     *            true if width should be adjusted to height, false if height
     *            should be adjusted to width
     */
    public void setAdjustHeight(boolean value) {
        adjustHeight = value;
    }

    /**
     * sets whether the adjusted dimension is limited to its measured size. if
     * <code>true</code> and the adjusted size is larger, it is cut down to the
     * measured size and the other dimension is recalculated from it. default
     * value is false
     * 
     * @param value
     *            true if the adjusted dimension may not exceed its measured
     *            size, false otherwise
     */
    public void setAdjustMaxSize(boolean value) {
        adjustMaxSize = value;
    }

    /**
     * Stores height divided by width; a 200x100 drawable gives 0.5. With no drawable, or an
     * intrinsic width of 0, the previous ratio is kept.
     */
    private void getImageSize() {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        int bWidth = drawable.getIntrinsicWidth();
        int bHeight = drawable.getIntrinsicHeight();

        if (bWidth != 0) {
            imageRatio = (float) bHeight / (float) bWidth;
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        getImageSize();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        getImageSize();
    }

    @Override
    public void setBackground(Drawable drawable) {
        super.setBackground(drawable);
        getImageSize();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        getImageSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both branches start from the sizes super just measured and overwrite them with
        // setMeasuredDimension.
        if (getScaleType() != ScaleType.CENTER_CROP) {
            if (adjustHeight) {
                int ch = getMeasuredHeight();

                // chAdj holds a width derived from the measured height, not a height.
                int chAdj = calculateWidth(ch);

                if (adjustMaxSize) {
                    int cwMax = getMeasuredWidth();
                    int chFinal = Math.min(chAdj, cwMax);

                    // The derived width exceeded the measured width, so the width is capped and
                    // the height is derived back from the capped width.
                    if (chAdj != chFinal) {
                        ch = calculateHeight(chFinal);
                        chAdj = chFinal;
                    }
                }
                setMeasuredDimension(chAdj, ch);
            } else {
                int cw = getMeasuredWidth();

                int cwAdj = calculateHeight(cw);

                if (adjustMaxSize) {
                    int chMax = getMeasuredHeight();

                    // Same cap as above, with the derived height limited by the measured height.
                    int cwFinal = Math.min(cwAdj, chMax);

                    if (cwAdj != cwFinal) {
                        cw = calculateWidth(cwFinal);
                        cwAdj = cwFinal;
                    }
                }
                setMeasuredDimension(cw, cwAdj);
            }
        }
    }

    private int calculateHeight(int width) {
        // The ratio is applied to the full measured width, then the vertical padding is added.
        // Width 300, ratio 0.5 and 10px top and bottom padding give 150 + 20 = 170.
        return (int) Math.floor((float) width * imageRatio) + getPaddingBottom() + getPaddingTop();
    }

    private int calculateWidth(int height) {
        // Without a known ratio no width can be derived, so the measured width is kept.
        if (imageRatio == 0) {
            return getMeasuredWidth();
        }
        return (int) Math.floor((float) height / imageRatio) + getPaddingLeft() + getPaddingRight();
    }
}

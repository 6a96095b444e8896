/*
 * Tints the image while the view is pressed, by reacting each time its drawable state changes.
 */
package com.syvitia.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used as a button: its image is darkened while it is pressed.
 */
public class PressedImageButton extends ImageView {
    /**
     * Black at alpha 0x33 (51 of 255, about 20%).
     */
    private static final int PRESSED_COLOR = 0x33000000;

    public PressedImageButton(Context context) {
        super(context);
    }

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // SRC_ATOP draws the tint only where the image has pixels, so transparent areas stay
            // clear.
            setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            // This also removes any color filter set from outside the class, at the next state
            // change.
            clearColorFilter();
        }
    }
}

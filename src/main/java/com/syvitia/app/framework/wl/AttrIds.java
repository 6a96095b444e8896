/*
 * Re-exposes the generated AvatarImageView styleable array and its attribute indices under
 * framework names.
 */
package com.syvitia.app.framework.wl;

import com.freevpn.android.nova.R;

/**
 * Attribute arrays and indices of the framework's custom views.
 */
public final class AttrIds {

    /**
     * The int fields are indices into the AvatarImageView array, for reading values from the
     * TypedArray got with it.
     */
    public static final class Styleable {
        public static final int[] AvatarImageView = R.styleable.AvatarImageView;
        public static final int cornerRadius = R.styleable.AvatarImageView_cornerRadius;
        public static final int borderWidth = R.styleable.AvatarImageView_borderWidth;
        public static final int borderMode = R.styleable.AvatarImageView_borderMode;
        public static final int borderPadding = R.styleable.AvatarImageView_borderPadding;
    }
}

/*
 * Draws an avatar bitmap clipped to a rounded rectangle and loads remote avatars through ImageShow
 * with Glide request options. setFrame computes the drawing rectangle and image matrix from the
 * padding and the optional border, and onMeasure can widen the view to fit that border. onDraw
 * uses a BitmapShader for real images, or a filled background with the drawable centered while no
 * URL has loaded. The Glide callbacks record which URL actually loaded in avatarUrl, and both
 * onDraw and setAvatar read it.
 */
package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.freevpn.android.nova.R;
import com.syvitia.app.framework.wl.AttrIds;
import com.syvitia.imageshow.ImageShow;

public class AvatarImageView extends ImageView implements RequestListener {
    private static RequestOptions cachedOptions1;
    private static RequestOptions cachedOptions2;
    /**
     * Shared by every instance and created on the first URL load. Used when the requested URL
     * differs from the last one that loaded.
     */
    private static RequestOptions optionsWithPlaceholder;
    private static RequestOptions cachedOptions3;
    private static RequestOptions cachedOptions4;
    private static RequestOptions cachedOptions5;
    private static RequestOptions cachedOptions6;
    /**
     * Counterpart without a placeholder, used when the already loaded URL is requested again.
     */
    private static RequestOptions optionsNoPlaceholder;
    private static RequestOptions cachedOptions7;
    private static RequestOptions cachedOptions8;
    private int cornerRadius;
    /**
     * Drawing area inside the padding and border, recomputed in setFrame.
     */
    private RectF mRectF;
    /**
     * mBitmap and imageShader cache the shader for the current bitmap, so onDraw rebuilds it only
     * when the drawable's bitmap changes.
     */
    private Bitmap mBitmap;
    private BitmapShader imageShader;
    private Matrix imageMatrix;
    private Paint mPaint;
    private int mBackgroundColor;
    /**
     * URL of the last successful load. It is null after a failure, and it is cleared when a
     * different URL is requested.
     */
    private String avatarUrl;
    private int borderWidth;
    private int halfBorderWidth;
    private int borderPadding;
    /**
     * True for URL loads and false after setAvatar(int). While no URL has loaded, true makes
     * onDraw show the fallback background.
     */
    private boolean loadedFromUrl;
    // -1 insets both sides, -2 trims the right side, -3 leaves the measured size alone
    private int borderMode;
    private long timestamp;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRectF = new RectF();
        loadedFromUrl = true;
        borderMode = -2;
        timestamp = 0;
        imageMatrix = new Matrix();
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.AvatarImageView);
        // The radius defaults to the avatar_radius_corners dimension; zero or less disables the
        // rounded drawing in onDraw.
        cornerRadius = (int) a.getDimension(AttrIds.Styleable.cornerRadius, getContext().getResources().getDimension(R.dimen.avatar_radius_corners));
        borderWidth = a.getDimensionPixelSize(AttrIds.Styleable.borderWidth, 0);
        borderMode = a.getInt(AttrIds.Styleable.borderMode, -2);
        borderPadding = a.getDimensionPixelSize(AttrIds.Styleable.borderPadding, 0);
        a.recycle();
        // halfBorderWidth stays 0 without a border. Integer halving drops the odd pixel, so a 5 px
        // border gives 2.
        if (borderWidth > 0) {
            halfBorderWidth = borderWidth / 2;
        }
        setScaleType(ScaleType.CENTER_CROP);
        mBackgroundColor = ContextCompat.getColor(getContext(), R.color.color_avatar_backgroud);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setCornerPix(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        postInvalidate();
    }

    public void setAvatar(int resId) {
        loadedFromUrl = false;
        setImageResource(resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBitmap = null;
        imageShader = null;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Copies the matrix ImageView computed for CENTER_CROP so the shader lines up with the
        // default scaling.
        imageMatrix.set(getImageMatrix());
        mRectF.left = (float) getPaddingLeft();
        mRectF.top = (float) getPaddingTop();
        mRectF.right = (float) (getWidth() - getPaddingRight());
        mRectF.bottom = (float) (getHeight() - getPaddingBottom());
        if (borderWidth > 0) {
            if (borderMode == -1) {
                mRectF.left += halfBorderWidth;
                mRectF.right -= halfBorderWidth;
            } else if (borderMode == -2) {
                mRectF.right -= halfBorderWidth;
                imageMatrix.postTranslate(-halfBorderWidth / 2f, 0);
            }
        }
        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0 || isInEditMode()) {
            super.onDraw(canvas);
        } else {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // A placeholder or error image while no URL has loaded: the rectangle is filled
                // with the background color and the drawable is drawn centered by its bounds.
                if (TextUtils.isEmpty(avatarUrl) && loadedFromUrl) {
                    mBitmap = null;
                    imageShader = null;
                    mPaint.setShader(null);
                    mPaint.setColor(mBackgroundColor);
                    canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
                    Rect bounds = drawable.getBounds();
                    float borderX = (mRectF.width() - bounds.width()) / 2;
                    float borderY = (mRectF.height() - bounds.height()) / 2;
                    canvas.save();
                    canvas.translate(borderX, borderY);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The shader is rebuilt only when the bitmap instance changes; CLAMP repeats
                    // the edge pixels outside the bitmap.
                    if (mBitmap != bitmap) {
                        imageShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        mBitmap = bitmap;
                    }
                    BitmapShader shader = imageShader;
                    // Set on every draw because setFrame rewrites imageMatrix whenever the frame
                    // changes.
                    shader.setLocalMatrix(imageMatrix);
                    mPaint.setShader(shader);
                    mPaint.setColor(Color.WHITE);
                    canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
                }
            } else {
                // Drawables that are not bitmaps fall back to plain ImageView drawing without
                // rounding.
                super.onDraw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applies only for a fixed positive layout height. The width becomes that height plus half
        // the border in mode -2, or plus the full border otherwise. For example, a height of 48
        // and a border of 8 give 52 x 48 in mode -2.
        if (borderWidth > 0 && borderMode != -3) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && lp.height > 0) {
                int padding = borderMode == -2
                        ? halfBorderWidth
                        : borderWidth;
                setMeasuredDimension(lp.height + padding, lp.height);
            }
        }
    }

    /**
     * Options: center crop, the default contact image on error, high priority and automatic disk
     * caching. The placeholder is added only when hasPlaceholder is true.
     */
    private static RequestOptions createDisplayOptions(int defaultImage, boolean hasPlaceholder) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.ic_contact_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        if (hasPlaceholder) {
            requestOptions.placeholder(R.drawable.ic_contact_default);
        }
        return requestOptions;
    }

    private static RequestOptions getEmpDisplayImageOptions() {
        return new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        avatarUrl = null;
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        avatarUrl = (String) model;
        return false;
    }

    public void setAvatar(String url) {
        loadedFromUrl = true;
        RequestOptions requestOptions;
        // A new or null URL takes the placeholder options; repeating the loaded URL takes the
        // options without a placeholder.
        if (!(avatarUrl != null && avatarUrl.equals(url))) {
            if (optionsWithPlaceholder == null) {
                optionsWithPlaceholder = createDisplayOptions(R.drawable.ic_contact_default, true);
            }
            requestOptions = optionsWithPlaceholder;
        } else {
            if (optionsNoPlaceholder == null) {
                optionsNoPlaceholder = createDisplayOptions(R.drawable.ic_contact_default, false);
            }
            requestOptions = optionsNoPlaceholder;
        }
        // Forgets the old URL when switching, so onDraw uses the fallback until onResourceReady
        // reports the new one.
        if (avatarUrl != null && !avatarUrl.equals(url)) {
            avatarUrl = null;
        }
        ImageShow.getInstance().displayImage(getContext(), url, this, requestOptions, this);
    }
}

/*
 * Process-wide image loader on top of Glide. init() only records the cache settings. The first
 * load after it builds a GlideBuilder with an LRU memory cache and a disk LRU cache in the given
 * directory, then installs it with Glide.init, because a Context is only available at load time.
 * Every load goes through with(), which applies that setup once and returns Glide's request
 * manager for the caller's context. The rounded variants share round(), which converts the dp
 * radius to pixels and centre-crops before rounding.
 */
package com.syvitia.imageshow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading on Glide. init sets the memory and disk cache sizes and the disk cache directory;
 * Glide is built with them on the first load, since init has no Context.
 */
public final class ImageShow {
    /**
     * Volatile, so the double-checked creation in getInstance() never hands out a half-built
     * object.
     */
    private static volatile ImageShow instance;

    private String diskCacheDir;
    private int memoryCacheSize;
    private int diskCacheSize;
    /**
     * False until Glide has been set up with the values from init(). init() resets it, so the next
     * load installs the new settings.
     */
    private boolean glideReady = false;

    private ImageShow() {
    }

    public static ImageShow getInstance() {
        if (instance == null) {
            synchronized (ImageShow.class) {
                if (instance == null) {
                    instance = new ImageShow();
                }
            }
        }
        return instance;
    }

    /**
     * @param diskCacheDir    directory of the disk cache
     * @param memoryCacheSize memory cache size in bytes
     * @param diskCacheSize   disk cache size in bytes
     */
    public synchronized void init(String diskCacheDir, int memoryCacheSize, int diskCacheSize) {
        this.diskCacheDir = diskCacheDir;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
        this.glideReady = false;
    }

    private synchronized com.bumptech.glide.RequestManager with(Context context) {
        // If init() was never called the directory is null and Glide keeps its default caches.
        if (!glideReady && diskCacheDir != null) {
            glideReady = true;
            GlideBuilder builder = new GlideBuilder()
                    .setMemoryCache(new LruResourceCache(memoryCacheSize))
                    .setDiskCache(new DiskLruCacheFactory(diskCacheDir, diskCacheSize));
            // Glide keeps the application context given here, which avoids holding on to a screen.
            Glide.init(context.getApplicationContext(), builder);
        }
        // Glide binds the request to the lifecycle of the context given, for example pausing it
        // with an activity.
        return Glide.with(context);
    }

    public void displayImage(Context context, String url, ImageView imageView, RequestOptions options,
                             RequestListener<Drawable> listener) {
        // The options and the listener are applied exactly as given.
        with(context).load(url).apply(options).listener(listener).into(imageView);
    }

    /**
     * @param placeholderRes shown while loading; -1 for none
     */
    public void displayImage(Context context, int drawableRes, ImageView imageView, int placeholderRes) {
        // The plain RequestOptions carries no transformation, so the image is drawn as the
        // ImageView's own scale type decides.
        with(context).load(drawableRes).apply(placeholder(new RequestOptions(), placeholderRes)).into(imageView);
    }

    /**
     * Loads url centre-cropped with rounded corners.
     *
     * @param radius         corner radius in dp
     * @param placeholderRes shown while loading (and, by Glide, on failure); -1 for none
     */
    public void displayImageByRound(Context context, String url, ImageView imageView, int radius, int placeholderRes) {
        round(with(context).load(url), context, radius, placeholderRes).into(imageView);
    }

    /**
     * Loads a drawable resource centre-cropped with rounded corners.
     *
     * @param radius         corner radius in dp
     * @param placeholderRes shown while loading (and, by Glide, on failure); -1 for none
     */
    public void displayImageByRound(Context context, int drawableRes, ImageView imageView, int radius, int placeholderRes) {
        round(with(context).load(drawableRes), context, radius, placeholderRes).into(imageView);
    }

    private static RequestBuilder<Drawable> round(RequestBuilder<Drawable> request, Context context, int radius, int placeholderRes) {
        // The dp radius is turned into pixels with the context's density: 4 dp at a density of 3.0
        // gives 12 px. The floor of 1 keeps radius 0 valid, since Glide's RoundedCorners rejects a
        // radius that is not positive.
        int radiusPx = Math.max(1, Math.round(radius * context.getResources().getDisplayMetrics().density));
        // The crop comes before the rounding, so the corners are cut on the visible edges of the
        // cropped image.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radiusPx));
        return request.apply(placeholder(options, placeholderRes));
    }

    private static RequestOptions placeholder(RequestOptions options, int placeholderRes) {
        // Only -1 means no placeholder. Any other value, 0 included, is passed on to Glide as a
        // resource id.
        if (placeholderRes != -1) {
            return options.placeholder(placeholderRes);
        }
        return options;
    }
}

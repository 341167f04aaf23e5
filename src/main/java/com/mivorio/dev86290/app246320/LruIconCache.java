/*
 * IconCache backed by Picasso's LruCache, keyed by the decimal string of the icon index. Drawables
 * are stored as bitmaps and rewrapped as a new BitmapDrawable on each read. That read needs the
 * Context held weakly here for its Resources.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache cache;
    private WeakReference contextRef;

    public LruIconCache(Context context) {
        contextRef = null;
        cache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int index) {
        // For example, index 5 looks up key "5". If the context has been collected the result is
        // null even when the bitmap is cached, although hasIcon still reports true.
        Bitmap iconImage = cache.get(Integer.toString(index));
        Context context = contextRef == null ? null : (Context) contextRef.get();
        Resources res = context == null ? null : context.getResources();
        return iconImage != null && res != null ? new BitmapDrawable(res, iconImage) : null;
    }

    @Override
    public final void putIcon(int index, Drawable drawable) {
        Bitmap iconImage;
        int width;
        int height;
        // A bitmap drawable is cached by its own bitmap; it is not redrawn.
        if (drawable instanceof BitmapDrawable) {
            iconImage = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Render non-bitmap drawables into a bitmap of at least 1x1 pixels
            width = drawable.getIntrinsicWidth();
            // For example, an intrinsic width of -1 and a height of 24 give a 1 by 24 bitmap.
            if (width <= 0) {
                width = 1;
            }
            height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            iconImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(iconImage);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable can hold no bitmap, in which case nothing is stored.
        if (iconImage != null) {
            cache.set(Integer.toString(index), iconImage);
        }
    }

    @Override
    public final boolean hasIcon(int index) {
        return cache.get(Integer.toString(index)) != null;
    }
}

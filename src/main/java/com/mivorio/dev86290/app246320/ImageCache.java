/*
 * Process-wide LRU bitmap cache behind Volley's ImageLoader.ImageCache interface, keyed by the
 * request URL, with every size counted in kilobytes.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache shared by every Volley ImageLoader of the app. The least recently used
 * bitmaps go first once an eighth of the heap is taken.
 */
final class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
	private static ImageCache instance = null;

	private ImageCache(int maxKilobytes)
	{
		super(maxKilobytes);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	static synchronized ImageCache getInstance()
	{
		if (instance == null)
			instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		return instance;
	}

	@Override
	protected final int sizeOf(String url, Bitmap bitmap)
	{
		// Sizes are in kilobytes to match the capacity unit, so a bitmap under 1 KB counts as 0
		// and never adds to the total.
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public final Bitmap getBitmap(String url)
	{
		return get(url);
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap)
	{
		put(url, bitmap);
	}
}

/*
 * Wraps a Bitmap that may be null and reports its size, giving 0 for width and height when there
 * is none, so callers need no null check.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouchBase shows; the holder may be empty.
 */
public final class BitmapHolder
{
	private final Bitmap bitmap;

	public BitmapHolder(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	public final int getWidth()
	{
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public final int getHeight()
	{
		return bitmap == null ? 0 : bitmap.getHeight();
	}
}

/*
 * Keeps two matrices per bitmap. The base matrix fits and centres the bitmap and is rebuilt
 * whenever the bitmap or the view size changes. The supplementary matrix holds the user's zoom and
 * pan and survives layout changes. Every change runs center() to pull the image back into bounds,
 * then composes the two matrices and passes the result to setImageMatrix. A bitmap set before
 * layout waits for onLayout, and an animated zoom runs as one ZoomRunnable posted on the handler,
 * a new one replacing the old.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap into the view (the base matrix) and applies the user's zoom and
 * pan on top of it (the supplementary matrix). A scale of 1 is the fitted image.
 */
public abstract class ImageViewTouchBase extends ImageView
{
	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected BitmapHolder bitmapDisplayed = new BitmapHolder(null);
	protected float maxZoom = 1f;
	final Handler handler = new Handler();
	private ZoomRunnable zoomRunnable = null;

	// A bitmap given before the view had a size, shown once onLayout gives it one.
	private BitmapHolder pendingBitmap = null;
	private boolean pendingReset = false;

	public ImageViewTouchBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	protected void initialize()
	{
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// A deferred bitmap is applied now that the view has a width. setImageBitmap clears
		// pendingBitmap, so this happens only once.
		if (pendingBitmap != null)
		{
			setImageBitmap(pendingBitmap, pendingReset);
		}
		else if (changed && bitmapDisplayed.getBitmap() != null)
		{
			// On a size change the fit is recomputed but suppMatrix is kept, so the user's zoom
			// and pan survive rotation or resizing.
			getProperBaseMatrix(bitmapDisplayed, baseMatrix);
			maxZoom = computeMaxZoom();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows the bitmap fitted into the view; reset also drops the current zoom and pan.
	 */
	public void setImageBitmap(BitmapHolder bitmap, boolean reset)
	{
		// A width of zero means no layout yet, so no fit can be computed. A second call before
		// layout replaces the pending bitmap and its reset flag.
		if (getWidth() <= 0)
		{
			pendingBitmap = bitmap;
			pendingReset = reset;
			return;
		}
		pendingBitmap = null;

		Bitmap image = bitmap.getBitmap();
		if (image != null)
			getProperBaseMatrix(bitmap, baseMatrix);
		else
			baseMatrix.reset();
		super.setImageBitmap(image);

		if (reset)
			suppMatrix.reset();
		// bitmapDisplayed must be assigned before computeMaxZoom, which reads it.
		bitmapDisplayed = bitmap;
		maxZoom = computeMaxZoom();
		setImageMatrix(getImageViewMatrix());
	}

	protected void onScaleChanged(float scale)
	{
	}

	public float getMaxZoom()
	{
		return maxZoom;
	}

	public float getScale()
	{
		suppMatrix.getValues(matrixValues);
		// Reads only suppMatrix, so the value is relative to the fitted image: 1 is fitted, 2 is
		// twice that.
		return matrixValues[Matrix.MSCALE_X];
	}

	// Up to four times the size at which the bitmap's pixels match the screen's, never below the
	// fitted size.
	private float computeMaxZoom()
	{
		if (bitmapDisplayed.getBitmap() == null)
			return 1f;
		// Example: a 2000x1000 bitmap in a 1000x1000 view gives fw 2 and fh 1, so a maximum of 8.
		float fw = (float) bitmapDisplayed.getWidth() / (float) getWidth();
		float fh = (float) bitmapDisplayed.getHeight() / (float) getHeight();
		return Math.max(Math.max(fw, fh) * 4, 1f);
	}

	private void getProperBaseMatrix(BitmapHolder bitmap, Matrix matrix)
	{
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// The smaller ratio makes the whole bitmap fit. Example: 800x400 in a 400x400 view gives
		// scale 0.5, and the resulting 400x200 image is translated by 0,100 to centre it
		// vertically.
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix()
	{
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Zooms to scale at once, keeping the point centerX, centerY where it is on screen.
	 */
	protected void zoomTo(float scale, float centerX, float centerY)
	{
		// postScale multiplies the current scale, so the ratio to the wanted scale is applied:
		// going from 2 to 3 uses a factor of 1.5.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
		onScaleChanged(getScale());
	}

	/**
	 * Zooms to scale about the view's centre over durationMs.
	 */
	protected void zoomTo(float scale, float durationMs)
	{
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/**
	 * Zooms to scale about centerX, centerY over durationMs, replacing a zoom still running.
	 */
	protected void zoomTo(float scale, float centerX, float centerY, float durationMs)
	{
		// Drops any still-queued post of the earlier zoom; the new one starts from the current
		// scale.
		if (zoomRunnable != null)
			handler.removeCallbacks(zoomRunnable);
		zoomRunnable = new ZoomRunnable(this, getScale(), scale, centerX, centerY, durationMs);
		handler.post(zoomRunnable);
	}

	/**
	 * Moves the image by dx, dy, as far as its edges allow.
	 */
	protected void panBy(float dx, float dy)
	{
		suppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	// An image smaller than the view is centred; a larger one may not leave a gap at any edge.
	private void center()
	{
		Bitmap bitmap = bitmapDisplayed.getBitmap();
		if (bitmap == null)
			return;
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;
		int viewHeight = getHeight();
		// Example: view height 1000, image top 100 and height 600 give deltaY (1000-600)/2-100 =
		// 100, centring it. A taller image moves only when one of its edges leaves a gap.
		if (rect.height() < viewHeight)
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			deltaY = -rect.top;
		else if (rect.bottom < viewHeight)
			deltaY = viewHeight - rect.bottom;

		int viewWidth = getWidth();
		if (rect.width() < viewWidth)
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			deltaX = -rect.left;
		else if (rect.right < viewWidth)
			deltaX = viewWidth - rect.right;

		suppMatrix.postTranslate(deltaX, deltaY);
	}
}

/*
 * Answers ScaleGestureDetector callbacks for a TouchImageView by writing straight into its fields:
 * the mode, the zoom level, the pan limits and the image matrix. onScale clamps the new zoom and
 * scales the matrix about the fingers' focus by the ratio actually applied. keepInView then
 * corrects the translation; TouchListener also calls it after each drag step.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a TouchImageView between minZoom and maxZoom, where minZoom wins if maxZoom is
 * set below it. The image stays centred on an axis where it is smaller than the view, and
 * otherwise leaves no gap at its edges.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final TouchImageView view;

	ScaleListener(TouchImageView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector)
	{
		view.mode = TouchListener.ZOOM;
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector)
	{
		float previous = view.currentZoom;
		// The matrix is scaled by the ratio actually reached. For example, at zoom 2 with maxZoom
		// 3, a detector factor of 2 clamps the zoom to 3, giving a matrix factor of 1.5.
		float zoom = Math.max(view.minZoom, Math.min(view.maxZoom, previous * detector.getScaleFactor()));
		float factor = zoom / previous;
		view.currentZoom = zoom;
		view.maxOffsetX = (view.viewWidth * zoom) - view.viewWidth - (2 * view.offsetX * zoom);
		view.maxOffsetY = (view.viewHeight * zoom) - view.viewHeight - (2 * view.offsetY * zoom);

		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		keepInView(view);
		view.setImageMatrix(view.matrix);
		return true;
	}

	static void keepInView(TouchImageView view)
	{
		view.matrix.getValues(view.matrixValues);
		float x = view.matrixValues[Matrix.MTRANS_X];
		float y = view.matrixValues[Matrix.MTRANS_Y];
		// Each axis is moved by the allowed translation minus the current one, so postTranslate
		// lands exactly on the bound.
		float dx = bound(x, view.contentWidth * view.currentZoom, view.viewWidth) - x;
		float dy = bound(y, view.contentHeight * view.currentZoom, view.viewHeight) - y;
		view.matrix.postTranslate(dx, dy);
	}

	private static float bound(float translation, float size, float viewSize)
	{
		// Content no larger than the view is centred; for example, a size of 300 in a view of 500
		// gives a translation of 100.
		if (size <= viewSize)
			return (viewSize - size) / 2;
		// Larger content is clamped to the range viewSize minus size up to 0. For example, a size
		// of 800 in 500 allows -300 to 0, so neither edge shows a gap.
		return Math.min(0, Math.max(viewSize - size, translation));
	}
}

/*
 * Turns gestures on an ImageViewTouch into zoom and pan calls: a double tap starts an animated
 * zoom about the tapped point, and a scroll pans a zoomed image.
 */
package com.mivorio.dev86290.app246320;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures of an ImageViewTouch: a double tap steps the zoom (see getScaleTarget) about the tapped
 * point, a drag pans a zoomed image.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	/**
	 * Duration in milliseconds of the animated zoom started by a double tap.
	 */
	static final float DOUBLE_TAP_ZOOM_MS = 200;

	final ImageViewTouch view;

	GestureListener(ImageViewTouch view)
	{
		this.view = view;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e)
	{
		// The next zoom level comes from the current scale and the maximum zoom.
		float target = view.getScaleTarget(view.getScale(), view.getMaxZoom());
		view.zoomTo(target, e.getX(), e.getY(), DOUBLE_TAP_ZOOM_MS);
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// The fitted image has nothing to pan to.
		if (view.scaleDetector.isInProgress() || view.getScale() <= 1f)
			return false;
		// Marks the view as being dragged and shares that state with ImageViewTouch.
		view.dragging = true;
		// Scroll distances are the previous position minus the current one, so they are negated to
		// make the image follow the finger.
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}

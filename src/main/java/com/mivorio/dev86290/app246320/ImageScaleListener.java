/*
 * Turns each pinch step into an absolute zoom: the view's running scale is multiplied by the
 * step's factor, clamped, applied at the fingers' focus, and stored back as the starting point for
 * the next step.
 */
package com.mivorio.dev86290.app246320;

/**
 * Pinch zoom of an ImageViewTouch. The scale follows the fingers from the scale the pinch started
 * at, and may overshoot 1 and the maximum zoom a little; the view snaps back when the fingers
 * lift.
 */
final class ImageScaleListener
{
	static final float MIN_PINCH_SCALE = 0.75f;
	static final float MAX_PINCH_OVERSHOOT = 1.25f;

	final ImageViewTouch view;

	ImageScaleListener(ImageViewTouch view)
	{
		this.view = view;
	}

	/**
	 * scaleFactor is the change of the finger span since the previous call.
	 */
	final boolean onScale(float scaleFactor, float focusX, float focusY)
	{
		// Example: lastScale 2 and factor 1.1 give 2.2. The clamp then keeps the result between
		// 0.75 and 1.25 times the maximum zoom.
		float target = view.lastScale * scaleFactor;
		target = Math.min(view.getMaxZoom() * MAX_PINCH_OVERSHOOT, Math.max(target, MIN_PINCH_SCALE));
		view.zoomTo(target, focusX, focusY);
		view.lastScale = target;
		// After a pinch the next double tap steps up again.
		view.zoomState = 1;
		return true;
	}
}

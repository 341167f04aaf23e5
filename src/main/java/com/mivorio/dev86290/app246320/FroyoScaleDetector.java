/*
 * Wraps the platform ScaleGestureDetector, registering itself as its listener and passing each
 * scale step to the inherited listener.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ScaleDetector over the platform ScaleGestureDetector (API 8 and later).
 */
final class FroyoScaleDetector extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener
{
	private final ScaleGestureDetector detector;

	FroyoScaleDetector(Context context)
	{
		// The detector gets this object as its listener, so its callbacks arrive in the onScale
		// methods below.
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	final boolean onTouchEvent(MotionEvent event)
	{
		return detector.onTouchEvent(event);
	}

	@Override
	final boolean isInProgress()
	{
		return detector.isInProgress();
	}

	@Override
	public final boolean onScale(ScaleGestureDetector d)
	{
		// The factor is relative to the previous scale event, not to the start of the gesture, and
		// the focus is the midpoint between the pointers.
		return listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector d)
	{
		// Returning true is what makes the platform detector go on calling onScale for this
		// gesture.
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector d)
	{
	}
}

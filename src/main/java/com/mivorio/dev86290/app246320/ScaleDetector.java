/*
 * Common base of the two scale detector variants; listener receives the scale changes that both of
 * them report.
 */
package com.mivorio.dev86290.app246320;

import android.view.MotionEvent;

/**
 * Turns two-finger touches into scale changes for listener. FroyoScaleDetector uses the
 * platform's ScaleGestureDetector, LegacyScaleDetector measures the finger span itself.
 */
abstract class ScaleDetector
{
	ImageScaleListener listener;

	abstract boolean onTouchEvent(MotionEvent event);

	abstract boolean isInProgress();
}

/*
 * Follows the distance between the first two pointers. A second finger down records the starting
 * span. Each move passes the ratio of the new span to the last reported one to listener.onScale,
 * at the pair's midpoint. Any finger lifting ends the gesture.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ScaleDetector for platforms without ScaleGestureDetector: while two fingers are down, each move
 * reports the change of the distance between them, about their midpoint.
 */
final class LegacyScaleDetector extends ScaleDetector
{
	private final float minSpan;
	private boolean inProgress = false;
	private float previousSpan = 0;

	LegacyScaleDetector(Context context)
	{
		minSpan = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	final boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				previousSpan = span(event);
				// A pinch starts only when the fingers are farther apart than the touch slop,
				// which also keeps previousSpan, the divisor, well above zero.
				inProgress = previousSpan > minSpan;
				break;

			case MotionEvent.ACTION_MOVE:
				if (inProgress && event.getPointerCount() >= 2)
				{
					float span = span(event);
					// Fingers closer than the touch slop give no usable ratio.
					if (span > minSpan)
					{
						// Example: a previous span of 200 and a new span of 220 give a factor of
						// 1.1.
						listener.onScale(span / previousSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
						previousSpan = span;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				inProgress = false;
				break;
		}
		return true;
	}

	@Override
	final boolean isInProgress()
	{
		return inProgress;
	}

	private static float span(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}

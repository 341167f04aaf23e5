/*
 * Created when an animated zoom starts; it records the start time and reposts itself through
 * view.handler every 16 ms until the duration has passed.
 */
package com.mivorio.dev86290.app246320;

import android.os.SystemClock;

/**
 * One step of an animated zoom: moves the scale linearly from the start value to the target over
 * the duration, one frame at a time.
 */
final class ZoomRunnable implements Runnable
{
	static final long FRAME_MS = 16;

	final ImageViewTouchBase view;
	final float fromScale;
	final float toScale;
	final float centerX;
	final float centerY;
	final float durationMs;
	final long startTime;

	ZoomRunnable(ImageViewTouchBase view, float fromScale, float toScale, float centerX, float centerY, float durationMs)
	{
		this.view = view;
		this.fromScale = fromScale;
		this.toScale = toScale;
		this.centerX = centerX;
		this.centerY = centerY;
		this.durationMs = durationMs;
		this.startTime = SystemClock.uptimeMillis();
	}

	@Override
	public final void run()
	{
		float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
		// Linear in elapsed time: zooming from 1 to 3 over 200 ms, a step at 50 ms zooms to 1.5. A
		// zero duration jumps straight to the target.
		float scale = durationMs > 0 ? fromScale + (toScale - fromScale) * (elapsed / durationMs) : toScale;
		view.zoomTo(scale, centerX, centerY);
		// elapsed is clamped to the duration, so the last step lands exactly on toScale, and then
		// posting stops.
		if (elapsed < durationMs)
			view.handler.postDelayed(this, FRAME_MS);
	}
}

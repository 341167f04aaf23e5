/*
 * Attaches the photo grid's adapter once the grid has its first layout, since setAdapter kept it
 * until then.
 */
package com.mivorio.dev86290.app246320;

import android.view.ViewTreeObserver;

/**
 * Marks the photo grid as laid out on its first layout pass and attaches the adapter that
 * setAdapter kept until then.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final Flickr3145 activity;

	GridLayoutListener(Flickr3145 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout()
	{
		if (!activity.mbLayedOut)
		{
			activity.mbLayedOut = true;
			// Re-entering setAdapter now that mbLayedOut is true lets it attach the kept adapter,
			// and the flag makes later layouts do nothing.
			if (activity.mAdapter != null)
				activity.setAdapter(activity.mAdapter);
		}
	}
}

/*
 * Restores the track-info scroll view to the saved vertical offset trackInfoScrollY, with the
 * horizontal offset at zero.
 */
package com.mivorio.dev86290.app246320;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
	final Podcast3998 podcast;
	final ScrollView scrollView;
	
	ScrollRunnable(Podcast3998 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}

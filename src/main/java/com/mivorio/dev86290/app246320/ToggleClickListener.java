/*
 * On every click, pauses episode playback through pausePlayback; the clicked view is not used.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener
{
	final Podcast3998_Episode episode;
	
	private ToggleClickListener(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}

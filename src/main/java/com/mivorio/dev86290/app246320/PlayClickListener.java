/*
 * On click, starts episode playback in the current playMode, then sends an analytics event.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;

final class PlayClickListener
	implements View.OnClickListener
{
	final Podcast3998_Episode episode;
	
	private PlayClickListener(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void onClick(View v)
	{
		episode.startPlayback(episode.playMode);
		
		Analytics.sendEvent("Podcast Episode", "Play", "Podcast3998");
	}
}

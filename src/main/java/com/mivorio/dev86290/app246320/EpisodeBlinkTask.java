package com.mivorio.dev86290.app246320;

import android.view.View;

/**
 * Flips current-time visibility on each run, using bindPending as the blink phase flag.
 */
final class EpisodeBlinkTask implements Runnable
{
	final Podcast3998_Episode episode;
	
	EpisodeBlinkTask(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void run()
	{
		if (null != episode.currentTimeText)
		{
			if (episode.bindPending)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.bindPending = !episode.bindPending;
		} 
	}
}

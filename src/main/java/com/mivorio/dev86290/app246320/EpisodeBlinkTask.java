package com.mivorio.dev86290.app246320;

import android.view.View;

/**
 * Flips current-time visibility on each run, using showTimeOnNextBlink as the blink phase flag.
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
			if (episode.showTimeOnNextBlink)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.showTimeOnNextBlink = !episode.showTimeOnNextBlink;
		} 
	}
}

/*
 * Handles drags on the episode seek bar. It seeks the audio service only when the service is on
 * this list and track. The time label is always updated, and the position is saved in the cache.
 */
package com.mivorio.dev86290.app246320;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast3998_Episode episode;
	
	EpisodeSeekListener(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// setProgress calls from the updater arrive with fromUser false and are ignored, and
		// nothing happens without a bound audio service.
		if (fromUser && null != episode.audioService)
		{
			boolean samePlaylist = false;

			if (null != episode.playlist)
				samePlaylist = episode.playlist.isSameList(episode.audioService.getPlaylist());

			boolean onThisTrack = (samePlaylist && 
					(episode.audioService.getCurrentIndex() == episode.trackIndex));
			// Only process the request if the playlist is active
			// for the audio service.
			if (onThisTrack)
			{
				episode.audioService.seekTo(progress);
			}

			episode.setCurrentTime(TimeFormat.format(progress));

			if (null != episode.cacheService)
			{
				// Store the new position in the cache.
				episode.cacheService.putInt(episode.getCurrentFile(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}

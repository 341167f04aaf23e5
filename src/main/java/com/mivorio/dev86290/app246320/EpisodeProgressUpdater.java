/*
 * Reposted every second while playing, this moves the episode seek bar and time label to the
 * service's position, but only when the service holds this episode's list and index.
 */
package com.mivorio.dev86290.app246320;

final class EpisodeProgressUpdater implements Runnable
{
	final Podcast3998_Episode episode;
	
	EpisodeProgressUpdater(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public final void run()
	{
		if (null != episode.seekBar && null != episode.audioService)
		{
			// Only playing or paused audio has a position to show.
			if (episode.audioService.isPlaying() ||	episode.audioService.isPaused())
			{
				boolean samePlaylist = false;

				if (null != episode.playlist)
					samePlaylist = episode.playlist.isSameList(episode.audioService.getPlaylist());

				// Only follow the position if the audio
				// service is playing this track.
				boolean onThisTrack = samePlaylist && 
						(episode.audioService.getCurrentIndex() == episode.trackIndex);
				if (onThisTrack)
				{
					int ms = episode.audioService.getPosition();
					// Zero or negative positions put the bar at the start and show 0:00.
					if (ms > 0) {
						episode.seekBar.setProgress(ms);
						episode.setCurrentTime(TimeFormat.format(ms));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}

				// Reschedules itself only while playing, even when the service is on another
				// track; a pause ends the loop after this update.
				if (episode.audioService.isPlaying())
				{
					episode.seekBar.postDelayed(episode.progressUpdater, 1000);
				}
			}
		}
	}
}

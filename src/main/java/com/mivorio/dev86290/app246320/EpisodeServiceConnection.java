package com.mivorio.dev86290.app246320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an episode screen to the audio service and decides whose playlist is used.
 */
final class EpisodeServiceConnection implements ServiceConnection
{
	final Podcast3998_Episode episode;

	EpisodeServiceConnection(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		LocalBinder binder = (LocalBinder) service;
		episode.audioService = (AudioService) binder.getService();
		if (null != episode.audioService)
		{
			episode.audioBound = true;
			episode.updateProgressBar();

			if (null != episode.playlist)
			{
				Playlist playlist = episode.audioService.getPlaylist();
				if (null != playlist && 0 != playlist.size())
				{
					// When we connect, we trade our current
					// playlist for the one the service holds.
					if (episode.playlist.matches(playlist))
					{
						episode.playlist = playlist;
					}
					else if (playlist.getPlaybackState() != PlaybackState.Preparing && 
							 playlist.getPlaybackState() != PlaybackState.Playing &&
							 playlist.getPlaybackState() != PlaybackState.Paused)
					{
						// A different playlist replaces the service's one only when the service is
						// not preparing, playing or paused.
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.updatePlaylist();
					}
				}
				else
				{
					// The service has no playlist yet, so hand it ours.
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}

				episode.invalidateOptionsMenu();

				// Progress updates resume for a paused current track only when the service's item
				// matches ours.
				if (null != episode.audioService && 
						episode.playlist.getCurrentIndex() == episode.trackIndex &&
							episode.audioService.playbackState == PlaybackState.Paused)
				{
					// We can restart our progress bar updating if it was shut off.
					AudioItem item = episode.playlist.getCurrentItem();
					if (null != item && item.matches(episode.audioService.getCurrentItem()))
					{
						episode.startProgressTimer();
					}
				}
			}
			else
			{
				// No playlist was provided, so take the service's one
				// if it belongs to this screen.
				Playlist playlist = episode.audioService.getPlaylist();
				if (null != playlist && playlist.size() > 0)
				{
					// The service playlist is adopted only when the status is 2 and the playlist
					// was started from this class.
					if (episode.audioService.getStatus() == 2)
					{
						String className = episode.getClass().getName();
						// Either the full class name matches or it contains the stored activity
						// name.
						if (className.equals(playlist.getActivityClassName()) || className.contains(playlist.getActivityName()))
						{
							episode.playlist = playlist;
							episode.showTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.audioBound = false;
		// Set to null so that callers' null checks see the lost service.
		episode.audioService = null;
	}
}

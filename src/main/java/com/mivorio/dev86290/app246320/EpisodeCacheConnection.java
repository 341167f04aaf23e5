/*
 * Binds the episode screen to the audio cache service and requests the cache data file. For the
 * track at trackIndex it then shows the track's cached status, its cached seek position and the
 * download menu items. On disconnect it clears both the bound flag and the service reference.
 */
package com.mivorio.dev86290.app246320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection
{
	final Podcast3998_Episode episode;

	EpisodeCacheConnection(Podcast3998_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		LocalBinder binder = (LocalBinder) service;
		episode.cacheService = (AudioCacheService) binder.getService();
		episode.cacheBound = true;

		if (null != episode.cacheService)
		{
			episode.cacheService.requestAudio("Podcast3998_cache.dat");

			if (null != episode.playlist)
			{
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (null != item)
				{
					episode.refreshStatusFromCache(item.getUrl());
					if (null != episode.audioService)
					{
						// Leave the progress alone if the audio
						// service is playing this track.
						final boolean samePlaylist = episode.playlist.isSameList(episode.audioService.getPlaylist());
						// onThisTrack is true only when the service holds the same list and sits
						// at this index; then the live position is kept instead of the cached one.
						final boolean onThisTrack = (samePlaylist && (episode.audioService.getCurrentIndex() == episode.trackIndex));
						if (!onThisTrack)
						{
							// Show the cached position on the seekbar.
							episode.updateProgressFromCache(item.getUrl());
						}
					}
					else
					{
						// Show the cached position on the seekbar.
						episode.updateProgressFromCache(item.getUrl());
					}
				}

				// Menu items are refreshed even when trackIndex yields no item.
				episode.updateDownloadMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}

/*
 * Binds the list screen to the audio service. On connect it stores the service on Podcast3998,
 * sets serviceBound, refreshes the progress bar and reconciles playlists. If the service already
 * holds a non-empty playlist that matches ours, the screen adopts the service's instance and hands
 * it to the list adapter; otherwise the service is given our playlist. On disconnect only the
 * bound flag is cleared.
 */
package com.mivorio.dev86290.app246320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Podcast3998 podcast;
	
	AudioServiceConnection(Podcast3998 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name,
			                             IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		podcast.audioService = (AudioService)binder.getService();
		podcast.serviceBound = true;
		
		podcast.updateProgressBar();

		if (null != podcast.playlist && null != podcast.audioService) {
			Playlist playlist = podcast.audioService.getPlaylist();
			if (null != playlist && 0 != playlist.size()) {
				// When we connect, we trade our current
				// playlist for the one the service holds.
				if(podcast.playlist.matches(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.updatePlaylist();
					podcast.audioService.setUseCache(podcast.cacheServiceBound);
					final PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();
					if (null != adapter)
						adapter.setPlaylist(playlist);
				}
			} else {
				// The service has no playlist yet, so hand it ours.
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.updatePlaylist();
				podcast.audioService.setUseCache(podcast.cacheServiceBound);
			}
		}
		
		// The options menu is rebuilt after every connect, whether or not a playlist was
		// exchanged.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
	}
}

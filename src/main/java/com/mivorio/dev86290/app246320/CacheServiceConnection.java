/*
 * Binds the list screen to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound, requests the cache data file and turns on cache use in the audio service when
 * both hold the same playlist. It then gives the adapter the cache store. On disconnect it clears
 * the flag and the adapter's store.
 */
package com.mivorio.dev86290.app246320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Podcast3998 podcast;
	
	CacheServiceConnection(Podcast3998 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		podcast.audioCacheService = (AudioCacheService)binder.getService();
		podcast.cacheServiceBound = true;
		
		podcast.audioCacheService.requestAudio("Podcast3998_cache.dat");
		
		if (null != podcast.audioService && null != podcast.playlist) {
			Playlist playlist = podcast.audioService.getPlaylist();
			if (podcast.playlist.isSameList(playlist)) {
				podcast.audioService.setUseCache(true);
			}
		}
		
		final PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();
		if (null != adapter)
			adapter.setCacheStore(podcast.audioCacheService);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.cacheServiceBound = false;
		final PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();
		if (null != adapter)
			adapter.setCacheStore(null);
	}
}

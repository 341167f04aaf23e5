/*
 * Refreshes the episode status with live playback taking priority over the cache. A bound service
 * shows PLAYING or PAUSED; otherwise the status comes from the cache entry for the current file.
 * The download menu items are updated on every run.
 */
package com.mivorio.dev86290.app246320;

final class EpisodeCacheReceiverTask implements Runnable
{
	final EpisodeAudioCacheServiceReceiver receiver;
	
	EpisodeCacheReceiverTask(EpisodeAudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public final void run()
	{
		if (null != receiver.episode.audioService)
		{
			if (receiver.episode.audioService.isPlaying())
				receiver.episode.showStatus(CacheStatus.PLAYING);
			else
			{
				if (receiver.episode.audioService.isPaused())
					receiver.episode.showStatus(CacheStatus.PAUSED);
				else
				{
					// A bound but idle service falls through to the cache entry.
					if (null != receiver.episode.cacheService)
					{
						receiver.episode.showStatus(receiver.episode.cacheService.getEntry(receiver.episode.getCurrentFile()));
					}
				}
			}
		}
		else
		{
			if (null != receiver.episode.cacheService)
			{
				receiver.episode.showStatus(receiver.episode.cacheService.getEntry(receiver.episode.getCurrentFile()));
			}
		}

		// Update the context menu
		receiver.episode.updateDownloadMenuItems();
	}
}

package com.mivorio.dev86290.app246320;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with the files on storage and with the service's
 * current track. It returns whether any entry changed.
 */
final class CacheCheckTask extends AsyncTask
{
	final Podcast3998 podcast;
	
	public CacheCheckTask(Podcast3998 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	protected final Object doInBackground(Object[] project)
	{
		boolean updated = false;
		if (null != podcast.playlist && null != podcast.audioCacheService)
		{
			String state = Environment.getExternalStorageState();
			// Read-only media also passes, because this flag only gates the file existence check.
			boolean writable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
			
			boolean enoughSpace = FileUtils.isStorageMounted();

			if (null != podcast.audioService)
			{
				// Sync the cached status of each item with the
				// track the audio service currently has.
				final boolean sp = podcast.playlist.isSameList(podcast.audioService.getPlaylist());
				
				// When the service holds another playlist, the empty item stands in for the
				// current track.
				AudioItem playing = sp ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				final int count = podcast.playlist.size();
				// Cancellation is checked on every item, so a cancelled pass stops early and keeps
				// the changes already made.
				for (int index = 0; index < count && !isCancelled(); ++index)
				{
					AudioItem i = podcast.playlist.getItem(index);
					if (null != i)
					{
						final String file = i.getUrl();
						boolean p = i.matches(playing);

						if (podcast.audioCacheService.hasKey(file))
						{
							CacheItem item = podcast.audioCacheService.lookupEntry(file);
							if (item.isDownloaded())
							{
								boolean exists = writable && podcast.isFileDownloaded(file);
								// Reset the flag if the cached file is gone.
								if (!exists)
								{
									// Marking the file as not downloaded counts as a change for
									// the adapter refresh.
									podcast.audioCacheService.putBoolean(file, false);
									updated = true;
								}
							}

							CacheStatus status = item.getStatus();
							// Requeue queued items that still need downloading.
							if (enoughSpace && status == CacheStatus.QUEUED)
							{
								// Local or non-downloadable items are never requeued.
								if (i.isDownloadable() && !i.getSource().isLocal())
									podcast.audioCacheService.download(i.getUrl(), false, false);
							}
							else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
							{
								// Set to stopped if it was playing, but is no longer active
								if (!sp || !p)
								{
									podcast.audioCacheService.putEntry(file, CacheStatus.STOPPED); 
									updated = true;
								}
							}
						}
						// This runs even when the file had no cache entry.
						if (sp && p)
						{
							// A current track that is neither playing nor paused keeps its entry.
							if (podcast.audioService.isPlaying())
							{
								if (podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.putEntry(file, CacheStatus.STREAMING);
								}
								else
								{
									podcast.audioCacheService.putEntry(file, CacheStatus.PLAYING);
								}
								updated = true;
							}
							else if (podcast.audioService.isPaused())
							{
								podcast.audioCacheService.putEntry(file, CacheStatus.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service, only missing files are reset and no status changes.
				final int count = podcast.playlist.size();
				for (int index = 0; index < count && !isCancelled(); ++index)
				{
					AudioItem i = podcast.playlist.getItem(index);
					if (null != i)
					{
						final String file = i.getUrl();

						if (podcast.audioCacheService.hasKey(file))
						{
							CacheItem item = podcast.audioCacheService.lookupEntry(file);
							if (item.isDownloaded())
							{
								boolean exists = writable && podcast.isFileDownloaded(file);
								// Reset the flag if the cached file is gone.
								if (!exists)
								{
									podcast.audioCacheService.putBoolean(file, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		else if (null != podcast.playlist)
		{
			// Nothing to see here, just the cache not being up yet.
			@SuppressWarnings("unused")
			AudioCacheService cache = podcast.audioCacheService;
		}

		return Boolean.valueOf(updated);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object status)
	{
		Boolean b = (Boolean)status;
		// The list refreshes only when the pass finished and changed something.
		if (!isCancelled() && b)
		{
			final BaseAdapter la = (BaseAdapter)podcast.getListAdapter();
			if (null != la)
				la.notifyDataSetChanged();
		}
	}
}

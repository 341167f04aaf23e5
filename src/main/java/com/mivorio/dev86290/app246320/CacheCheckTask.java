/*
 * Runs in the background to bring the cache service's per-URL entries for each playlist item in
 * line with storage and playback, then asks the list adapter to redraw if anything changed.
 * Downloaded flags are cleared when the file can no longer be found and queued items are requested
 * again. When the audio service is bound, the playing track's entry becomes STREAMING, PLAYING or
 * PAUSED, and other PLAYING or STREAMING entries drop to STOPPED. isCancelled() is checked before
 * each item, and the result is a Boolean telling whether any entry was written.
 */
package com.mivorio.dev86290.app246320;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask
{
	final Podcast3998 podcast;
	
	public CacheCheckTask(Podcast3998 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean updated = false;
		if (null != podcast.playlist && null != podcast.audioCacheService)
		{
			String state = Environment.getExternalStorageState();
			// Storage counts as readable when mounted read-write or read-only; otherwise every
			// downloaded entry is treated as missing and reset.
			boolean readable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
			
			boolean storageMounted = FileUtils.isStorageMounted();

			if (null != podcast.audioService)
			{
				// Sync the cached status of each item with the
				// track the audio service currently has.
				final boolean samePlaylist = podcast.playlist.isSameList(podcast.audioService.getPlaylist());
				
				// isCurrentTrack is only acted on together with samePlaylist, so while the service
				// is on another list no item here is treated as playing.
				AudioItem playing = samePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				final int count = podcast.playlist.size();
				for (int index = 0; index < count && !isCancelled(); ++index)
				{
					AudioItem track = podcast.playlist.getItem(index);
					if (null != track)
					{
						final String file = track.getUrl();
						boolean isCurrentTrack = track.matches(playing);

						if (podcast.audioCacheService.hasKey(file))
						{
							CacheItem entry = podcast.audioCacheService.lookupEntry(file);
							if (entry.isDownloaded())
							{
								boolean exists = readable && podcast.isFileDownloaded(file);
								// Reset the flag if the cached file is gone.
								if (!exists)
								{
									podcast.audioCacheService.putBoolean(file, false);
									updated = true;
								}
							}

							CacheStatus status = entry.getStatus();
							// Requeue queued items that still need downloading.
							if (storageMounted && status == CacheStatus.QUEUED)
							{
								// Only remote, downloadable tracks are requested again; local
								// sources have nothing to fetch.
								if (track.isDownloadable() && !track.getSource().isLocal())
									podcast.audioCacheService.download(track.getUrl(), false, false);
							}
							else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
							{
								// Set to stopped if it was playing, but is no longer active
								if (!samePlaylist || !isCurrentTrack)
								{
									podcast.audioCacheService.putEntry(file, CacheStatus.STOPPED); 
									updated = true;
								}
							}
						}
						// Runs whether or not hasKey found an entry; if the service is neither
						// playing nor paused, nothing is written.
						if (samePlaylist && isCurrentTrack)
						{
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
				// Without the audio service only the downloaded-file check runs, and play states
				// are left as they are.
				final int count = podcast.playlist.size();
				for (int index = 0; index < count && !isCancelled(); ++index)
				{
					AudioItem track = podcast.playlist.getItem(index);
					if (null != track)
					{
						final String file = track.getUrl();

						if (podcast.audioCacheService.hasKey(file))
						{
							CacheItem entry = podcast.audioCacheService.lookupEntry(file);
							if (entry.isDownloaded())
							{
								boolean exists = readable && podcast.isFileDownloaded(file);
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

		return Boolean.valueOf(updated);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean updated = (Boolean)result;
		// A cancelled run, or one that changed nothing, skips the redraw.
		if (!isCancelled() && updated)
		{
			final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (null != adapter)
				adapter.notifyDataSetChanged();
		}
	}
}

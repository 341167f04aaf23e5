/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome by broadcast. onHandleIntent dispatches on the intent action: LOAD reads a PlaylistCache
 * from a private file and checks its age, EXPAND builds a full Playlist from string-array
 * resources through a PlaylistExpander and can then save it, and SAVE writes a PlaylistCache to a
 * private file. Every state change goes through setStatus, which updates the volatile field and
 * also persists the state name in shared preferences, so the static isLoading, isSaving and
 * isExpanding queries can read it through any ContextWrapper. CANCEL is acted on in
 * onStartCommand, which sets a flag and marks the current cache and expander cancelled; the worker
 * checks for this between steps.
 */
package com.mivorio.dev86290.app246320;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3998_PlaylistManager extends IntentService
{
	/**
	 * Written by onStartCommand on the main thread and read by the worker thread, hence volatile;
	 * once true it stays true for this instance, so later LOAD and EXPAND intents handled by it
	 * report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The cache and expander in use, replaced by each load, save or expand, so onStartCommand and
	 * onDestroy can reach the one in flight.
	 */
	private volatile PlaylistCache cache;
	private volatile PlaylistExpander expander;
	
	/**
	 * In-memory copy of the last status, which error and not-loaded broadcasts send as a name.
	 */
	private volatile CacheState status = CacheState.UNKNOWN;
	
	public Podcast3998_PlaylistManager()
	{
		// The name passed to IntentService is used for its worker thread.
		super(Podcast3998_PlaylistManager.class.getSimpleName());
	}

	
	/**
	 * Returns a Playlist only when the file reads without exception, the cache is not invalid or
	 * in ERROR, and it is fresh; otherwise it returns null. An invalid or ERROR cache sets no
	 * status, so the caller's LOADING remains.
	 */
	private Playlist loadPlaylist(String filename, long cacheDuration)
	{
		Playlist pl = null;
		
		cache = new PlaylistCache();
				
		if (cache != null)
		{
			try
			{
				// Taken before reading, so the age is measured from when the load began.
				long loadStartTime = System.currentTimeMillis();
				cache.loadFrom(this, filename);
				
				if (!cache.isInvalid() && cache.taskState != TaskState.ERROR)
				{
					long cacheAge = loadStartTime - cache.timestamp;
					
					// A duration of zero or less turns the age check off, and a negative age
					// (timestamp in the future) counts as stale; with the one-day default 86400000
					// and a timestamp 90000000 ms old, the age exceeds the limit and the result is
					// STALE with null.
					if (cacheDuration > 0 && (cacheAge < 0 || cacheAge > cacheDuration))
					{
						setStatus(CacheState.STALE);
					}
					else
					{
						pl = new Playlist(cache, this);
						setStatus(CacheState.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(CacheState.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(CacheState.ERROR_LOADING);
			}
		}
		
		return(pl);
	}
	
	
	/**
	 * Rejects a null or empty filename with ERROR_SAVING and an error broadcast; any IOException
	 * during writing also ends at that error tail, and only a completed write returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// check for a playlist and a target filename
		boolean playlistReady = playlist != null && filename != null && !"".equals(filename);
		
		if (playlistReady)
		{
			setStatus(CacheState.SAVING);
			cache = new PlaylistCache(playlist);
			PlaylistCache saveCache = cache;
			try
			{
				if (saveCache != null)
				{
					// Task state moves RUNNING, then DONE or ERROR, so onDestroy can tell whether
					// this cache still has work in progress.
					saveCache.taskState = TaskState.RUNNING;
					
					DataOutputStream out = null;
					try
					{
						// MODE_PRIVATE writes to the app's internal files and replaces any
						// existing file of that name.
						out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
						saveCache.writeTo(out);
						saveCache.taskState = TaskState.DONE;
					}
					catch (IOException e)
					{
						saveCache.taskState = TaskState.ERROR;
						// Rethrown so the outer catch routes control to the ERROR_SAVING tail.
						throw e;
					}
					finally
					{
						if (out != null)
						{
							// The nested finally makes close run even if flush throws.
							try
							{
								out.flush();
							}
							finally
							{
								out.close();
							}
						}
					}
					
					// Set only after the stream has been flushed and closed without error.
					setStatus(CacheState.SAVED);
					
					// broadcast that the playlist was saved
					Intent bcast = new Intent();
					bcast.setAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(bcast);
					return;
				}
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(CacheState.ERROR_SAVING);
		broadcastError(filename, null);
	}
	

	/**
	 * commit() writes synchronously, so the persisted status is stored before this returns and the
	 * static queries see it.
	 */
	private void setStatus(CacheState status)
	{
		this.status = status;
		
		// persist the status in the shared preferences
		SharedPreferences instancePrefs = getSharedPreferences("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager", Context.MODE_PRIVATE);
		if (instancePrefs != null)
		{
			SharedPreferences.Editor prefsEditor = instancePrefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}
	
	
	/**
	 * The status name tells receivers which failure occurred; filename and playlist id are added
	 * only when non-null.
	 */
	private void broadcastError(String file, String playlistId)
	{
		Intent error = new Intent();
		error.setAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.STATUS", status.name());
		if (file != null)
		{
			error.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", file);
		}
		if (playlistId != null)
		{
			error.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(error);
	}
	
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		boolean response = false;
		
		if (getStatus(ctx) == CacheState.EXPANDING)
		{
			response = true;
		}
		
		return(response);
	}
	
	
	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper ctx)
	{
		boolean response = false;
		
		switch (getStatus(ctx))
		{
			case EXPANDING:
			case LOADING:
				response = true;
				break;
				
			default:
				response = false;
				break;
		}
		
		return(response);
	}
	
	
	/**
	 * EXPANDING also counts as saving.
	 */
	static boolean isSaving(ContextWrapper ctx)
	{
		boolean response = false;
		
		switch (getStatus(ctx))
		{
			case EXPANDING:
			case SAVING:
				response = true;
				break;
				
			default:
				response = false;
				break;
		}
		
		return(response);
	}
	
	
	/**
	 * Gives UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if the
	 * stored string is not a CacheState name.
	 */
	private static CacheState getStatus(ContextWrapper ctx)
	{
		CacheState cStatus = CacheState.UNKNOWN;
		
		SharedPreferences instancePrefs = ctx.getSharedPreferences("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager", Context.MODE_PRIVATE);
		if (instancePrefs != null)
		{
			if (instancePrefs.contains("STATUS"))
			{
				cStatus = CacheState.valueOf(instancePrefs.getString("STATUS", CacheState.UNKNOWN.name()));
			}
		}
		
		return(cStatus);
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	

	/**
	 * Leaves the cache alone while SAVING; otherwise only a PENDING or RUNNING cache is marked
	 * CANCELLED, so DONE or ERROR states survive. The expander is cancelled only if running or
	 * pending.
	 */
	@Override
	public void onDestroy()
	{
		// cancel a pending or running load
		if (status != CacheState.SAVING)
		{
			if (cache != null)
			{
				if (cache.taskState == TaskState.PENDING || cache.taskState == TaskState.RUNNING)
				{
					cache.taskState = TaskState.CANCELLED;
				}
			}
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(CacheState.LOADING);
				
				String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME");
				// The maximum age defaults to 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(CacheState.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// loadPlaylist sets the status that the not-loaded broadcast reports, such as
					// STALE, NOT_FOUND or ERROR_LOADING.
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// check if service was cancelled during loading
					if(cancelled || (cache != null && cache.isInvalid()) || (expander != null && expander.isCancelled()))
					{
						setStatus(CacheState.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					// if we successfully loaded the playlist, broadcast it
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent bcast = new Intent();
							bcast.setAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST", playlist);
							bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(bcast);
						}
					}
					// otherwise broadcast that the playlist could not be loaded
					else
					{
						Intent bcast = new Intent();
						bcast.setAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.STATUS", status.name());
						bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(bcast);
					}
				}
			}
			else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(CacheState.EXPANDING);
				
				Playlist playlist = null;
				
				Playlist rawPl = intent.getParcelableExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST");
				
				if (rawPl != null)
				{
					// Each resource id defaults to 0 when the extra is absent, and each is read
					// with getStringArray below.
					int fileRes = intent.getIntExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleRes = intent.getIntExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descRes = intent.getIntExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typeRes = intent.getIntExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, so the later save rejects it with
					// ERROR_SAVING.
					boolean saveAfter = !"".equals(filename)
							&& intent.getBooleanExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// check if expanding has been cancelled
					if (cancelled)
					{
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, rawPl.getId());
						return;
					}
					else if (rawPl != null)
					{
						Resources res = getResources();
						
						if (res != null)
						{
							expander = new PlaylistExpander(rawPl.getId(), rawPl.getName());
							
							if (expander != null)
							{
							
							String[] files = res.getStringArray(fileRes);
							String[] titles = res.getStringArray(titleRes);
							String[] desc = res.getStringArray(descRes);
							String[] trackTypes = res.getStringArray(typeRes);
	
							// The four arrays are handed to the expander together; build produces
							// the expanded playlist or null.
							playlist = expander.withSource(rawPl.getSource())
											.withTitle(rawPl.getTitle())
											.withDescription(rawPl.getDescription())
											.withType(rawPl.getType())
											.withEpisodeActivity(rawPl.getActivityClassName())
											.withArrays(files, titles, desc, trackTypes)
											.build();
							}
						}
					}
					
					// check if expanding has been cancelled after the expander has been initialized
					if(expander != null && expander.isCancelled())
					{
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, rawPl.getId());
					}
					// if we successfully expanded the playlist, broadcast it
					else if (playlist != null)
					{
						// With saveAfter, the status then moves through SAVING to SAVED or
						// ERROR_SAVING.
						setStatus(CacheState.EXPANDED);
						
						if (playlist != null)
						{
							Intent bcast = new Intent();
							bcast.setAction("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST", playlist);
							bcast.putExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(bcast);
						}
						
						if (saveAfter)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						// A null result without cancellation is an expansion error, reported with
						// the raw playlist's id.
						setStatus(CacheState.ERROR_EXPANDING);
						broadcastError(null, rawPl.getId());
					}
				}
				else
				{
					// No playlist extra, so no id can be sent.
					setStatus(CacheState.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist sets SAVING again itself and reports ERROR_SAVING if either extra
				// is missing.
				setStatus(CacheState.SAVING);
				
				Playlist pl = intent.getParcelableExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.FILENAME");
				
				savePlaylist(pl, filename);
			}
			else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}


	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once
	 * instead of waiting behind the current work; the CANCEL intent is still passed to super and
	 * later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// instant cancel
		if (intent != null && "com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			
			if (cache != null)
			{
				cache.taskState = TaskState.CANCELLED;
			}

			if (expander != null)
			{
				expander.cancel();
			}
			
			// Stopping the service leads to onDestroy, which cancels any expander still pending or
			// running.
			stopSelf();
		}
		
		return(super.onStartCommand(intent, flags, startId));
	}
}

package com.mivorio.dev86290.app246320;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that fronts an AudioCache. Every AudioCache call is passed to the
 * current cache, which a finished load replaces and onDestroy sets to null.
 */
public class AudioCacheService extends Service implements AudioCache
{
  private FileDownloaderReceiver downloaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  CacheListener listener;
  boolean loading;
  boolean saving;
  String loadingName;
  /**
   * Name of a cache file waiting for a save to finish before it is loaded; the empty string means
   * none.
   */
  String pendingLoad;
  /**
   * File name of the last loaded cache. requestAudio and onDestroy save the current cache under
   * it; the empty string means nothing to save.
   */
  String pendingSave;
  String savingName;
  AudioCache cache;
  private final Handler handler = new Handler();

  /**
   * Empty strings, not null, mark "nothing pending". onCreate keeps this map unless it is null or
   * the shared EMPTY instance.
   */
  public AudioCacheService()
  {
    super();
    pendingSave = "";
    pendingLoad = "";
    cache = new AudioCacheMap();
  }

  /**
   * Once onDestroy has nulled the cache, these forwarding methods return neutral defaults: an
   * empty item, empty string, NONE, false or -1.
   */
  @Override
  public final CacheItem lookupEntry(String paramString)
  {
    if (this.cache != null)
      return this.cache.lookupEntry(paramString);
    return CacheItem.empty();
  }

  @Override
  public final String getDirectory()
  {
    if (this.cache != null)
      return this.cache.getDirectory();
    return "";
  }

  /**
   * Holds a single listener, so a later call replaces the earlier one. It is not passed on to the
   * cache.
   */
  @Override
  public final void addListener(CacheListener paramCacheListener)
  {
    this.listener = paramCacheListener;
  }

  @Override
  public final void putInt(String paramString, int paramInt)
  {
    if (this.cache != null)
      this.cache.putInt(paramString, paramInt);
  }

  @Override
  public final void putEntryAt(String paramString, int paramInt, CacheStatus paramStatus)
  {
    if (this.cache != null)
      this.cache.putEntryAt(paramString, paramInt, paramStatus);
  }

  @Override
  public final void putEntry(String paramString, CacheStatus paramStatus)
  {
    if (this.cache != null)
      this.cache.putEntry(paramString, paramStatus);
  }

  @Override
  public final void putString(String paramString1, String paramString2)
  {
    if (this.cache != null)
      this.cache.putString(paramString1, paramString2);
  }

  final void broadcastDownloaded(String paramString1, String paramString2, boolean paramBoolean)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", paramString1);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", paramString2);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", paramBoolean);
    sendBroadcast(localIntent);
  }

  @Override
  public final void putBoolean(String paramString, boolean paramBoolean)
  {
    if (this.cache != null)
      this.cache.putBoolean(paramString, paramBoolean);
  }

  @Override
  public final boolean getBoolean(String paramString)
  {
    if (this.cache != null)
      return this.cache.getBoolean(paramString);
    return false;
  }

  /**
   * Returns true when a download was started or the file is already cached. Returns false for an
   * empty key, a null cache or unmounted storage. paramBoolean1 skips the cache check;
   * paramBoolean2 is passed through as AUTOPLAY.
   */
  public final boolean download(String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    boolean bool = true;
    if ((this.cache != null) && (paramString != null) && (paramString.length() > 0))
    {
      // A READY entry whose file no longer exists falls through to a fresh download.
      if ((!paramBoolean1) && (this.cache.isReady(paramString)))
      {
        String str2 = this.cache.getPath(paramString);
        if (new File(str2).exists())
        {
          // Re-marks the entry READY and reports ALREADY_IN_CACHE instead of downloading again.
          this.cache.putEntry(paramString, CacheStatus.READY);
          Intent localIntent = new Intent();
          localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ALREADY_IN_CACHE");
          localIntent.addCategory("android.intent.category.DEFAULT");
          localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", paramString);
          localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", str2);
          localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", paramBoolean2);
          sendBroadcast(localIntent);
          return bool;
        }
      }
      if (FileUtils.isStorageMounted())
      {
        // The status is QUEUED before the downloader starts. FileDownloaderReceiver later moves it
        // on, but only for keys the cache already holds.
        this.cache.putEntry(paramString, CacheStatus.QUEUED);
        // Creates the cache directory first so the target path's parent exists.
        new File(this.cache.getDirectory()).mkdirs();
        String str1 = this.cache.getUrl(paramString);
        this.cache.putString(paramString, str1);
        Intent localIntent = new Intent(this, FileDownloader.class);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", paramString);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", this.cache.getPath(paramString));
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.ACCEPT_HEADER", "audio/*");
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", paramBoolean2);
        // The request's own overwrite flag only governs the cache check above; the downloader is
        // always told not to overwrite.
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.OVERWRITE", false);
        ArrayList<String> localArrayList = new ArrayList<String>();
        localArrayList.add("text/html");
        localIntent.putStringArrayListExtra("com.mivorio.dev86290.app246320.extra.UNACCEPTABLE_MIME_TYPES", localArrayList);
        startService(localIntent);
        return bool;
      }
    }
    return false;
  }

  /**
   * Sends ERROR with an empty FILE and no ERROR_MESSAGE. Receivers of this action must also accept
   * the forms sent by broadcastFileError and broadcastErrorMessage.
   */
  final void broadcastError()
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", "");
    sendBroadcast(localIntent);
  }

  final void broadcastStatusChange(String paramString, CacheStatus paramStatus)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.STATUS_CHANGE");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // The status travels as the enum name, so a receiver needs CacheStatus.valueOf to get it back.
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.STATUS", paramStatus.name());
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", paramString);
    sendBroadcast(localIntent);
  }

  final void broadcastDownloading(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADING");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", paramString1);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", paramString2);
    sendBroadcast(localIntent);
  }

  @Override
  public final boolean hasKey(String paramString)
  {
    if (this.cache != null)
      return this.cache.hasKey(paramString);
    return false;
  }

  final void broadcastDeleted(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DELETED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", paramString1);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", paramString2);
    sendBroadcast(localIntent);
  }

  @Override
  public final boolean isReady(String paramString)
  {
    if (this.cache != null)
      return this.cache.isReady(paramString);
    return false;
  }

  @Override
  public final int getInt(String paramString)
  {
    if (this.cache != null)
      return this.cache.getInt(paramString);
    return -1;
  }

  final void broadcastFileError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE", paramString2);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", paramString1);
    sendBroadcast(localIntent);
  }

  @Override
  public final CacheStatus getEntry(String paramString)
  {
    if (this.cache != null)
      return this.cache.getEntry(paramString);
    return CacheStatus.NONE;
  }

  @Override
  public final String getPath(String paramString)
  {
    if (this.cache != null)
      return this.cache.getPath(paramString);
    return "";
  }

  @Override
  public final String getString(String paramString)
  {
    if (this.cache != null)
      return this.cache.getString(paramString);
    return "";
  }

  @Override
  public final String getUrl(String paramString)
  {
    if (this.cache != null)
      return this.cache.getUrl(paramString);
    return "";
  }

  /**
   * Skips empty names and the name already being saved, so repeat requests don't start a second
   * save. The cast requires the cache to be an AudioCacheMap.
   */
  final void startSave(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0) && (this.cache != null) && (!paramString.equals(this.savingName)))
    {
      Intent localIntent = new Intent(this, AudioCacheSaver.class);
      localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
      localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", paramString);
      this.saving = true;
      this.savingName = paramString;
      startService(localIntent);
    }
  }

  /**
   * Skips empty names and the name already loading. It clears pendingLoad when it starts that
   * name, so the saver receiver won't start it again.
   */
  final void startLoad(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0) && (this.cache != null) && (!paramString.equals(this.loadingName)))
    {
      Intent localIntent = new Intent(this, AudioCacheLoader.class);
      localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", paramString);
      this.loading = true;
      this.loadingName = paramString;
      startService(localIntent);
      if (paramString.equals(this.pendingLoad))
        this.pendingLoad = "";
    }
  }

  /**
   * If a cache is loaded and a different name is requested, the current cache is saved first and
   * the new name is parked in pendingLoad. AudioCacheSaverReceiver starts that load when the save
   * succeeds, is cancelled or fails. Requesting the loaded name only clears pendingLoad.
   */
  public final void requestAudio(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if ((this.pendingSave != null) && (this.pendingSave.length() != 0))
      {
        // Save the current cache first; the load follows once saving finishes.
        if (!paramString.equals(this.pendingSave))
        {
          this.pendingLoad = paramString;
          startSave(this.pendingSave);
        }
        else
        {
          this.pendingLoad = "";
        }
      }
      else
      {
        startLoad(paramString);
      }
    }
  }

  /**
   * Only an entry in DOWNLOADING gets a cancel request; QUEUED and all other states are left as
   * they are.
   */
  public final void cancelDownload(String paramString)
  {
    if ((this.cache != null) && (paramString != null) && (paramString.length() > 0))
    {
      CacheStatus localStatus = this.cache.getEntry(paramString);
      if ((localStatus != CacheStatus.QUEUED) && (localStatus == CacheStatus.DOWNLOADING))
      {
        Intent localIntent = new Intent("com.mivorio.dev86290.app246320.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", paramString);
        startService(localIntent);
      }
    }
  }

  /**
   * Returns false when the key is empty, storage is unmounted or the entry is not ready. Otherwise
   * returns true, even if the stored path is empty and nothing happens.
   */
  public final boolean deleteCachedFile(String paramString)
  {
    boolean bool = true;
    if ((this.cache != null) && (paramString != null) && (paramString.length() > 0) && (FileUtils.isStorageMounted()) && (this.cache.isReady(paramString)))
    {
      String str = this.cache.getPath(paramString);
      if ((str != null) && (str.length() > 0))
      {
        if (new File(str).exists())
        {
          // Removal happens in FileDeleteTask, and CacheDeleteCallback receives both the key and
          // the path.
          CacheDeleteCallback localCacheDeleteCallback = new CacheDeleteCallback(this, paramString, str);
          new FileDeleteTask(localCacheDeleteCallback).execute(new String[] { str });
        }
        else
        {
          // The file is already gone, so only the flag is cleared and the entry stays READY.
          this.cache.putBoolean(paramString, false);
          this.cache.putEntry(paramString, CacheStatus.READY);
        }
      }
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  final void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", paramString);
    sendBroadcast(localIntent);
  }

  final void broadcastLoaded(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.LOADED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", paramString);
    sendBroadcast(localIntent);
  }

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return new LocalBinder(this);
  }

  @Override
  public void onCreate()
  {
    // Keeps a map made by the constructor. It is replaced only when missing or the shared EMPTY
    // instance.
    if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY))
      this.cache = new AudioCacheMap();
    this.cache.addListener(new AudioCacheServiceListener(this));
    // Each receiver is registered once. The null checks stop a second onCreate from registering it
    // twice.
    if (this.downloaderReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADED");
      localIntentFilter1.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADING");
      localIntentFilter1.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED");
      localIntentFilter1.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new FileDownloaderReceiver(this);
      if (this.downloaderReceiver != null)
        registerLocalReceiver(this.downloaderReceiver, localIntentFilter1);
    }
    if (this.saverReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.SAVED");
      localIntentFilter2.addAction("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.CANCELLED");
      localIntentFilter2.addAction("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      this.saverReceiver = new AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerLocalReceiver(this.saverReceiver, localIntentFilter2);
        // With savingName empty, no SAVED broadcast matches until startSave sets a name.
        this.savingName = "";
        this.saving = false;
      }
    }
    if (this.loaderReceiver == null)
    {
      IntentFilter localIntentFilter3 = new IntentFilter("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.LOADED");
      localIntentFilter3.addAction("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.CANCELLED");
      localIntentFilter3.addAction("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.ERROR");
      localIntentFilter3.addCategory("android.intent.category.DEFAULT");
      this.loaderReceiver = new AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerLocalReceiver(this.loaderReceiver, localIntentFilter3);
        this.loadingName = "";
        this.loading = false;
      }
    }
  }

  /**
   * From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
   */
  private void registerLocalReceiver(BroadcastReceiver paramReceiver, IntentFilter paramFilter)
  {
    if (Build.VERSION.SDK_INT >= 33)
      registerReceiver(paramReceiver, paramFilter, Context.RECEIVER_NOT_EXPORTED);
    else
      registerReceiver(paramReceiver, paramFilter);
  }

  /**
   * Receivers are unregistered and the saving flags reset before the final save, so startSave's
   * same-name check cannot skip it.
   */
  @Override
  public void onDestroy()
  {
    if (this.downloaderReceiver != null)
    {
      unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }
    if (this.saverReceiver != null)
    {
      unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      this.savingName = "";
      this.saving = false;
    }
    if (this.loaderReceiver != null)
    {
      unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loadingName = "";
      this.loading = false;
    }
    // Must run before the cache is nulled, since startSave does nothing without a cache. With no
    // cache loaded, pendingSave is empty and nothing is saved.
    startSave(this.pendingSave);
    // Detaching the listener stops cache callbacks into the destroyed service.
    if (this.cache != null)
      this.cache.addListener(null);
    this.cache = null;
  }

  /**
   * START and SET_ITEM do nothing here, and unknown actions are ignored. The return value 2 is
   * START_NOT_STICKY, so the system does not recreate the service after killing it.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    String str = paramIntent.getAction();
    if (!str.equals("com.mivorio.dev86290.app246320.AudioCache.action.START"))
    {
      if (str.equals("com.mivorio.dev86290.app246320.AudioCache.action.SAVE_CACHE"))
      {
        String str3 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
        // A missing or empty FILENAME falls back to the default cache file name.
        startSave(((str3 == null) || (str3.length() == 0)) ? "com.mivorio.dev86290.app246320_cache.dat" : str3);
      }
      else if (str.equals("com.mivorio.dev86290.app246320.AudioCache.action.LOAD_CACHE"))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
        startLoad(((str2 == null) || (str2.length() == 0)) ? "com.mivorio.dev86290.app246320_cache.dat" : str2);
      }
      else if (!str.equals("com.mivorio.dev86290.app246320.AudioCache.action.SET_ITEM"))
      {
        if (str.equals("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD"))
        {
          String str1 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
          download(str1, paramIntent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.OVERWRITE", false), paramIntent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false));
        }
        else if (str.equals("com.mivorio.dev86290.app246320.AudioCache.action.DELETE"))
        {
          deleteCachedFile(paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI"));
        }
      }
    }
    return 2;
  }

  @Override
  public boolean onUnbind(Intent paramIntent)
  {
    // Returning true makes the system call onRebind for later binds.
    return true;
  }

  final void broadcastCancelled(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.CANCELLED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", paramString);
    sendBroadcast(localIntent);
  }

  /**
   * Puts the text under the FILE extra, with the same ERROR action that broadcastError uses.
   */
  final void broadcastErrorMessage(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", paramString);
    sendBroadcast(localIntent);
  }
}

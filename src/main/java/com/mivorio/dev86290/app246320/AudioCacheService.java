/*
 * Keeps the app's audio cache and exposes it as an AudioCache, forwarding each call to the held
 * cache and returning a fallback value once that cache is null after onDestroy. Downloads, saves
 * and loads are started with startService on FileDownloader, AudioCacheSaver and AudioCacheLoader.
 * Their result broadcasts come back through the three receivers registered in onCreate, which
 * update this service's fields and rebroadcast under AudioCache actions. loadingName and
 * savingName name the file in flight, pendingSave names the file the current cache came from, and
 * pendingLoad holds a load waiting for that save, so requestAudio saves before it loads.
 */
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

public class AudioCacheService extends Service implements AudioCache
{
  private FileDownloaderReceiver downloaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  CacheListener listener;
  boolean loading;
  boolean saving;
  /**
   * Name of the file being loaded, or "" when none; set by startLoad and cleared by the loader
   * receiver, onCreate and onDestroy.
   */
  String loadingName;
  /**
   * File to load after the current save finishes, or "" when none.
   */
  String pendingLoad;
  /**
   * File the cache was last loaded from, and the target of the save in requestAudio and onDestroy;
   * "" until a load completes.
   */
  String pendingSave;
  /**
   * Name of the file being saved, or "" when none; startSave refuses to restart a save for this
   * same name.
   */
  String savingName;
  /**
   * Set to null in onDestroy, which is why each forwarding method and starter checks it.
   */
  AudioCache cache;
  private final Handler handler = new Handler();

  /**
   * A cache exists from construction, so the forwarding methods work before onCreate; onCreate
   * replaces it only if it is null or AudioCacheMap.EMPTY.
   */
  public AudioCacheService()
  {
    super();
    pendingSave = "";
    pendingLoad = "";
    cache = new AudioCacheMap();
  }

  /**
   * This and the other AudioCache overrides forward to cache. With no cache they return an empty
   * item, "", false, -1 or NONE, and the put methods do nothing.
   */
  @Override
  public final CacheItem lookupEntry(String key)
  {
    if (this.cache != null)
      return this.cache.lookupEntry(key);
    return CacheItem.empty();
  }

  @Override
  public final String getDirectory()
  {
    if (this.cache != null)
      return this.cache.getDirectory();
    return "";
  }

  @Override
  public final void addListener(CacheListener listener)
  {
    // The listener is only stored here; it is not attached to cache.
    this.listener = listener;
  }

  @Override
  public final void putInt(String key, int value)
  {
    if (this.cache != null)
      this.cache.putInt(key, value);
  }

  @Override
  public final void putEntryAt(String key, int position, CacheStatus status)
  {
    if (this.cache != null)
      this.cache.putEntryAt(key, position, status);
  }

  @Override
  public final void putEntry(String key, CacheStatus status)
  {
    if (this.cache != null)
      this.cache.putEntry(key, status);
  }

  @Override
  public final void putString(String key, String value)
  {
    if (this.cache != null)
      this.cache.putString(key, value);
  }

  /**
   * Called by FileDownloaderReceiver after a finished download, and passes the autoplay flag on to
   * listeners.
   */
  final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", toPath);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", autoplay);
    sendBroadcast(localIntent);
  }

  @Override
  public final void putBoolean(String key, boolean value)
  {
    if (this.cache != null)
      this.cache.putBoolean(key, value);
  }

  @Override
  public final boolean getBoolean(String key)
  {
    if (this.cache != null)
      return this.cache.getBoolean(key);
    return false;
  }

  /**
   * Returns true when a download was started or the file is already cached. Returns false for an
   * empty key, a null cache or unmounted storage. overwrite skips the cache check; autoplay
   * is passed through as AUTOPLAY.
   */
  public final boolean download(String url, boolean overwrite, boolean autoplay)
  {
    if ((this.cache != null) && (url != null) && (url.length() > 0))
    {
      // A ready entry whose file no longer exists falls through to a fresh download instead of
      // reporting ALREADY_IN_CACHE.
      if ((!overwrite) && (this.cache.isReady(url)))
      {
        String path = this.cache.getPath(url);
        if (new File(path).exists())
        {
          // The entry is set to READY again before ALREADY_IN_CACHE is sent with the same three
          // extras that a finished download's broadcast carries.
          this.cache.putEntry(url, CacheStatus.READY);
          Intent localIntent = new Intent();
          localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ALREADY_IN_CACHE");
          localIntent.addCategory("android.intent.category.DEFAULT");
          localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", url);
          localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", path);
          localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", autoplay);
          sendBroadcast(localIntent);
          return true;
        }
      }
      if (FileUtils.isStorageMounted())
      {
        // With storage mounted, the entry goes to QUEUED and the directory is created before the
        // downloader starts. Later broadcasts handled by FileDownloaderReceiver move the entry on
        // from there.
        this.cache.putEntry(url, CacheStatus.QUEUED);
        new File(this.cache.getDirectory()).mkdirs();
        // The value of getCachePath is stored under the url, while TO_PATH uses getPath.
        this.cache.putString(url, this.cache.getCachePath(url));
        Intent localIntent = new Intent(this, FileDownloader.class);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", url);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", this.cache.getPath(url));
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.ACCEPT_HEADER", "audio/*");
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", autoplay);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        localIntent.putStringArrayListExtra("com.mivorio.dev86290.app246320.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(localIntent);
        return true;
      }
    }
    return false;
  }

  /**
   * Three methods send the same ERROR action: this one with an empty FILE, broadcastFileError with
   * FILE and ERROR_MESSAGE, and broadcastErrorMessage with the message in FILE.
   */
  final void broadcastError()
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", "");
    sendBroadcast(localIntent);
  }

  final void broadcastStatusChange(String key, CacheStatus status)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.STATUS_CHANGE");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // The status is sent as its enum name string.
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.STATUS", status.name());
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", key);
    sendBroadcast(localIntent);
  }

  final void broadcastDownloading(String fromUri, String toPath)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADING");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", toPath);
    sendBroadcast(localIntent);
  }

  @Override
  public final boolean hasKey(String key)
  {
    if (this.cache != null)
      return this.cache.hasKey(key);
    return false;
  }

  final void broadcastDeleted(String fromUri, String toPath)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.DELETED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", fromUri);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.TO_PATH", toPath);
    sendBroadcast(localIntent);
  }

  @Override
  public final boolean isReady(String key)
  {
    if (this.cache != null)
      return this.cache.isReady(key);
    return false;
  }

  @Override
  public final int getInt(String key)
  {
    if (this.cache != null)
      return this.cache.getInt(key);
    return -1;
  }

  final void broadcastFileError(String file, String errorMessage)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE", errorMessage);
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", file);
    sendBroadcast(localIntent);
  }

  @Override
  public final CacheStatus getEntry(String key)
  {
    if (this.cache != null)
      return this.cache.getEntry(key);
    return CacheStatus.NONE;
  }

  @Override
  public final String getPath(String key)
  {
    if (this.cache != null)
      return this.cache.getPath(key);
    return "";
  }

  @Override
  public final String getString(String key)
  {
    if (this.cache != null)
      return this.cache.getString(key);
    return "";
  }

  @Override
  public final String getCachePath(String key)
  {
    if (this.cache != null)
      return this.cache.getCachePath(key);
    return "";
  }

  /**
   * Skips a null or empty name, a missing cache, and a name already being saved, so repeated
   * requests for one file while it saves start only one save. The cache is cast to AudioCacheMap
   * to go into the intent as a parcelable, which throws ClassCastException if cache holds another
   * AudioCache.
   */
  final void startSave(String filename)
  {
    if ((filename != null) && (filename.length() > 0) && (this.cache != null) && (!filename.equals(this.savingName)))
    {
      Intent localIntent = new Intent(this, AudioCacheSaver.class);
      localIntent.putExtra("com.mivorio.dev86290.app246320.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
      localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
      this.saving = true;
      this.savingName = filename;
      startService(localIntent);
    }
  }

  /**
   * Uses the same guards as startSave, keyed on loadingName. Once the load is started, a
   * pendingLoad naming the same file is cleared because it is no longer waiting.
   */
  final void startLoad(String filename)
  {
    if ((filename != null) && (filename.length() > 0) && (this.cache != null) && (!filename.equals(this.loadingName)))
    {
      Intent localIntent = new Intent(this, AudioCacheLoader.class);
      localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
      this.loading = true;
      this.loadingName = filename;
      startService(localIntent);
      if (filename.equals(this.pendingLoad))
        this.pendingLoad = "";
    }
  }

  /**
   * Example: with pendingSave "a.dat", requestAudio("b.dat") stores b.dat in pendingLoad and saves
   * a.dat, and AudioCacheSaverReceiver loads b.dat when the save ends. requestAudio("a.dat")
   * clears pendingLoad and loads nothing. With pendingSave empty, as before any load completes,
   * the file is loaded at once.
   */
  public final void requestAudio(String filename)
  {
    if ((filename != null) && (filename.length() > 0))
    {
      if ((this.pendingSave != null) && (this.pendingSave.length() != 0))
      {
        // Save the current cache first; the load follows once saving finishes.
        if (!filename.equals(this.pendingSave))
        {
          this.pendingLoad = filename;
          startSave(this.pendingSave);
        }
        else
        {
          this.pendingLoad = "";
        }
      }
      else
      {
        startLoad(filename);
      }
    }
  }

  public final void cancelDownload(String url)
  {
    if ((this.cache != null) && (url != null) && (url.length() > 0))
    {
      // Only a DOWNLOADING entry is cancelled; a QUEUED one is left alone. The CANCELLED status
      // arrives later through FileDownloaderReceiver.
      if (this.cache.getEntry(url) == CacheStatus.DOWNLOADING)
      {
        Intent localIntent = new Intent("com.mivorio.dev86290.app246320.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
        localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FROM_URI", url);
        startService(localIntent);
      }
    }
  }

  /**
   * Returns false when the url, cache, storage or READY check fails, and true otherwise, including
   * when the stored path is empty and nothing is done.
   */
  public final boolean deleteCachedFile(String url)
  {
    boolean handled = true;
    if ((this.cache != null) && (url != null) && (url.length() > 0) && (FileUtils.isStorageMounted()) && (this.cache.isReady(url)))
    {
      String path = this.cache.getPath(url);
      if ((path != null) && (path.length() > 0))
      {
        if (new File(path).exists())
        {
          // The delete runs through FileDeleteTask with a CacheDeleteCallback that holds the url
          // and path; any cache update after it is left to that callback.
          new FileDeleteTask(new CacheDeleteCallback(this, url, path)).execute(new String[] { path });
        }
        else
        {
          // A file that is already gone is not deleted; the entry's flag is cleared and its status
          // is set to READY directly.
          this.cache.putBoolean(url, false);
          this.cache.putEntry(url, CacheStatus.READY);
        }
      }
    }
    else
    {
      handled = false;
    }
    return handled;
  }

  final void broadcastSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
    sendBroadcast(localIntent);
  }

  final void broadcastLoaded(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.LOADED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
    sendBroadcast(localIntent);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // A new LocalBinder wraps this service on every bind.
    return new LocalBinder(this);
  }

  @Override
  public void onCreate()
  {
    // Keeps a cache set before onCreate unless it is the shared EMPTY instance.
    if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY))
      this.cache = new AudioCacheMap();
    this.cache.addListener(new AudioCacheServiceListener(this));
    // Each receiver is created and registered only while its field is null, and the saver and
    // loader registrations also reset their in-flight state.
    if (this.downloaderReceiver == null)
    {
      IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADED");
      downloaderFilter.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADING");
      downloaderFilter.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED");
      downloaderFilter.addAction("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR");
      downloaderFilter.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new FileDownloaderReceiver(this);
      if (this.downloaderReceiver != null)
        registerLocalReceiver(this.downloaderReceiver, downloaderFilter);
    }
    if (this.saverReceiver == null)
    {
      IntentFilter saverFilter = new IntentFilter("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.SAVED");
      saverFilter.addAction("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.CANCELLED");
      saverFilter.addAction("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.ERROR");
      saverFilter.addCategory("android.intent.category.DEFAULT");
      this.saverReceiver = new AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerLocalReceiver(this.saverReceiver, saverFilter);
        this.savingName = "";
        this.saving = false;
      }
    }
    if (this.loaderReceiver == null)
    {
      IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.LOADED");
      loaderFilter.addAction("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.CANCELLED");
      loaderFilter.addAction("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.ERROR");
      loaderFilter.addCategory("android.intent.category.DEFAULT");
      this.loaderReceiver = new AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerLocalReceiver(this.loaderReceiver, loaderFilter);
        this.loadingName = "";
        this.loading = false;
      }
    }
  }

  private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // From API 33 the receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts from
    // other apps do not reach them; older versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else
      registerReceiver(receiver, filter);
  }

  @Override
  public void onDestroy()
  {
    // The receivers are unregistered first, so the reply to the final save below is not handled by
    // this instance.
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
    // Writes the cache back to the file it was loaded from; when pendingSave is empty, startSave
    // does nothing. This must come before cache is set to null, since startSave needs it.
    // savingName was just reset, so an earlier save of the same file does not block this one.
    startSave(this.pendingSave);
    if (this.cache != null)
      this.cache.addListener(null);
    // From here on, the forwarding methods return their fallback values.
    this.cache = null;
  }

  /**
   * START and SET_ITEM do nothing here, and unknown actions are ignored. START_NOT_STICKY keeps
   * the system from recreating the service after killing it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent.getAction();
    if (!action.equals("com.mivorio.dev86290.app246320.AudioCache.action.START"))
    {
      if (action.equals("com.mivorio.dev86290.app246320.AudioCache.action.SAVE_CACHE"))
      {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
        // A missing or empty FILENAME falls back to the default cache file name.
        startSave(((filename == null) || (filename.length() == 0)) ? "com.mivorio.dev86290.app246320_cache.dat" : filename);
      }
      else if (action.equals("com.mivorio.dev86290.app246320.AudioCache.action.LOAD_CACHE"))
      {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
        startLoad(((filename == null) || (filename.length() == 0)) ? "com.mivorio.dev86290.app246320_cache.dat" : filename);
      }
      else if (!action.equals("com.mivorio.dev86290.app246320.AudioCache.action.SET_ITEM"))
      {
        // DOWNLOAD and DELETE ignore the results of download and deleteCachedFile.
        if (action.equals("com.mivorio.dev86290.app246320.AudioCache.action.DOWNLOAD"))
        {
          download(intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false));
        }
        else if (action.equals("com.mivorio.dev86290.app246320.AudioCache.action.DELETE"))
        {
          deleteCachedFile(intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI"));
        }
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true asks the system to call onRebind when clients bind again.
    return true;
  }

  final void broadcastCancelled(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.CANCELLED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILENAME", filename);
    sendBroadcast(localIntent);
  }

  final void broadcastErrorMessage(String message)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // The message is sent in the FILE extra, not in ERROR_MESSAGE.
    localIntent.putExtra("com.mivorio.dev86290.app246320.extra.FILE", message);
    sendBroadcast(localIntent);
  }
}

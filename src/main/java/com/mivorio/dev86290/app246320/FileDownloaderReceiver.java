/*
 * Turns FileDownloader broadcasts into status changes on the service's cache and into AudioCache
 * rebroadcasts. Every branch ignores a null or empty FROM_URI and one the cache has no key for, so
 * downloads not started through this cache leave it untouched. It reads service.cache without a
 * null check; onDestroy unregisters this receiver before setting that cache to null.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public FileDownloaderReceiver(AudioCacheService service)
  {
    super();
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADING".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasKey(fromUri)))
      {
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.TO_PATH");
        // DOWNLOADING replaces the QUEUED status set by AudioCacheService.download.
        this.service.cache.putEntry(fromUri, CacheStatus.DOWNLOADING);
        this.service.broadcastDownloading(fromUri, toPath);
      }
    }
    if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasKey(fromUri)))
      {
        String toPath = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.TO_PATH");
        // The flag set here is the one that deleteCachedFile resets to false for a missing file.
        this.service.cache.putBoolean(fromUri, true);
        this.service.cache.putEntry(fromUri, CacheStatus.DOWNLOADED);
        // AUTOPLAY is read from the downloader's broadcast and defaults to false when absent.
        this.service.broadcastDownloaded(fromUri, toPath, intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false));
      }
    }
    else if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      // A cancel only changes the status; nothing is rebroadcast.
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasKey(fromUri)))
        this.service.cache.putEntry(fromUri, CacheStatus.CANCELLED);
    }
    else if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasKey(fromUri)))
      {
        this.service.cache.putEntry(fromUri, CacheStatus.ERROR);
        String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE");
        // A non-empty ERROR_MESSAGE is forwarded through broadcastErrorMessage; otherwise the
        // plain error broadcast with an empty FILE is sent.
        if ((errorMessage != null) && (errorMessage.length() > 0))
          this.service.broadcastErrorMessage(errorMessage);
        else
          this.service.broadcastError();
      }
    }
  }
}

package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache status. URIs without an entry in the cache are
 * skipped, so no new entries are created here.
 */
public class FileDownloaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public FileDownloaderReceiver(AudioCacheService paramAudioCacheService)
  {
    super();
    this.service = paramAudioCacheService;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    // Each intent has one action, so at most one branch runs even though this check stands outside
    // the chain below.
    if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADING".equals(str1))
    {
      String str5 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((str5 != null) && (str5.length() > 0) && (this.service.cache.hasKey(str5)))
      {
        String str6 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.TO_PATH");
        this.service.cache.putEntry(str5, CacheStatus.DOWNLOADING);
        this.service.broadcastDownloading(str5, str6);
      }
    }
    if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.DOWNLOADED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (this.service.cache.hasKey(str2)))
      {
        String str3 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.TO_PATH");
        // The flag marks the file as present; deleteCachedFile sets it back to false when the file
        // is missing.
        this.service.cache.putBoolean(str2, true);
        this.service.cache.putEntry(str2, CacheStatus.DOWNLOADED);
        boolean bool = paramIntent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false);
        this.service.broadcastDownloaded(str2, str3, bool);
      }
    }
    else if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (this.service.cache.hasKey(str2)))
        this.service.cache.putEntry(str2, CacheStatus.CANCELLED);
    }
    else if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR".equals(str1))
    {
      String str3 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if ((str3 != null) && (str3.length() > 0) && (this.service.cache.hasKey(str3)))
      {
        this.service.cache.putEntry(str3, CacheStatus.ERROR);
        String str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE");
        // A message, when present, is sent through broadcastErrorMessage; otherwise a generic
        // error with an empty FILE is sent.
        if ((str4 != null) && (str4.length() > 0))
          this.service.broadcastErrorMessage(str4);
        else
          this.service.broadcastError();
      }
    }
  }
}

package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. Broadcasts for any name other than service.loadingName are
 * ignored.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheLoaderReceiver(AudioCacheService paramAudioCacheService)
  {
    super();
    this.service = paramAudioCacheService;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if ("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.LOADED".equals(str1))
    {
      String str3 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((str3 != null) && (str3.equals(this.service.loadingName)))
      {
        // The loaded file becomes the name the next requestAudio or onDestroy saves to.
        this.service.pendingSave = str3;
        // The loaded map replaces the service's cache, and its listener is attached right after.
        this.service.cache = ((AudioCacheMap)paramIntent.getParcelableExtra("com.mivorio.dev86290.app246320.extra.AUDIO_CACHE"));
        if (str3.equals(this.service.pendingLoad))
          this.service.pendingLoad = "";
        this.service.cache.addListener(new AudioCacheLoaderListener(this));
        this.service.broadcastLoaded(str3);
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.CANCELLED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.loadingName)))
      {
        this.service.broadcastCancelled(str2);
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.ERROR".equals(str1))
    {
      String str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((str4 != null) && (str4.equals(this.service.loadingName)))
      {
        this.service.broadcastError();
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
  }
}

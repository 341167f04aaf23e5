/*
 * Completes cache loads that AudioCacheService.startLoad hands to AudioCacheLoader, and writes the
 * service's package-private fields directly. Each outcome (loaded, cancelled or failed) is acted
 * on only when the FILENAME extra equals service.loadingName, so replies for a load the service is
 * not tracking are dropped. Every accepted outcome is rebroadcast and ends with loading false and
 * loadingName empty.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheLoaderReceiver(AudioCacheService service)
  {
    super();
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.loadingName)))
      {
        // Remembering the loaded name makes requestAudio save the cache back to this file before
        // it loads a different one.
        this.service.pendingSave = filename;
        // The whole cache is replaced by the parcelled map, so entries held before the load are
        // discarded.
        this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app246320.extra.AUDIO_CACHE");
        if (filename.equals(this.service.pendingLoad))
          this.service.pendingLoad = "";
        this.service.cache.addListener(new AudioCacheLoaderListener(this));
        this.service.broadcastLoaded(filename);
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.loadingName)))
      {
        this.service.broadcastCancelled(filename);
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheLoader.broadcast.ERROR".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.loadingName)))
      {
        this.service.broadcastError();
        this.service.loading = false;
        this.service.loadingName = "";
      }
    }
  }
}

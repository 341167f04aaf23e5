/*
 * Completes cache saves that AudioCacheService.startSave hands to AudioCacheSaver, and accepts an
 * outcome only when its FILENAME extra equals service.savingName. Every accepted outcome (saved,
 * cancelled or failed) is rebroadcast and clears the saving state. It then starts any load that
 * requestAudio deferred in pendingLoad, so a queued load runs whether or not the save succeeded.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheSaverReceiver(AudioCacheService service)
  {
    super();
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.savingName)))
      {
        this.service.broadcastSaved(filename);
        this.service.saving = false;
        this.service.savingName = "";
        // Example: requestAudio("b.dat") while a.dat is loaded stores b.dat in pendingLoad and
        // saves a.dat; this SAVED reply then calls startLoad("b.dat").
        if ((this.service.pendingLoad != null) && (this.service.pendingLoad.length() > 0))
        {
          this.service.startLoad(this.service.pendingLoad);
          // Cleared again here because startLoad clears pendingLoad only when it actually starts a
          // load, and it refuses a name that is already loading.
          this.service.pendingLoad = "";
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.savingName)))
      {
        this.service.broadcastCancelled(filename);
        this.service.saving = false;
        this.service.savingName = "";
        // The same hand-off runs after a cancel, so the deferred load is not stranded.
        if ((this.service.pendingLoad != null) && (this.service.pendingLoad.length() > 0))
        {
          this.service.startLoad(this.service.pendingLoad);
          this.service.pendingLoad = "";
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.ERROR".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((filename != null) && (filename.equals(this.service.savingName)))
      {
        this.service.broadcastError();
        this.service.saving = false;
        this.service.savingName = "";
        if ((this.service.pendingLoad != null) && (this.service.pendingLoad.length() > 0))
        {
          this.service.startLoad(this.service.pendingLoad);
          this.service.pendingLoad = "";
        }
      }
    }
  }
}

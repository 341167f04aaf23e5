package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the current save on success, cancellation or error alike. Results for names other than
 * savingName are ignored.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheSaverReceiver(AudioCacheService paramAudioCacheService)
  {
    super();
    this.service = paramAudioCacheService;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if ("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.SAVED".equals(str1))
    {
      String str3 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((str3 != null) && (str3.equals(this.service.savingName)))
      {
        this.service.broadcastSaved(str3);
        this.service.saving = false;
        this.service.savingName = "";
        // A parked load starts even when the save failed, so a requested cache is not held back by
        // the save's outcome.
        if ((this.service.pendingLoad != null) && (this.service.pendingLoad.length() > 0))
        {
          this.service.startLoad(this.service.pendingLoad);
          this.service.pendingLoad = "";
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.CANCELLED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.savingName)))
      {
        this.service.broadcastCancelled(str2);
        this.service.saving = false;
        this.service.savingName = "";
        if ((this.service.pendingLoad != null) && (this.service.pendingLoad.length() > 0))
        {
          this.service.startLoad(this.service.pendingLoad);
          this.service.pendingLoad = "";
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCacheSaver.broadcast.ERROR".equals(str1))
    {
      String str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      if ((str4 != null) && (str4.equals(this.service.savingName)))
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

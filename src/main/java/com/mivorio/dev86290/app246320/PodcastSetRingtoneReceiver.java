/*
 * Receives the ringtone service's result broadcasts for a Podcast3998 screen; success and error
 * are both recognized, and neither changes anything.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastSetRingtoneReceiver extends BroadcastReceiver {
  public PodcastSetRingtoneReceiver(Podcast3998 activity) {
    super();
    this.activity = activity;
  }

  final Podcast3998 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246320.SetRingtoneService.RINGTONE_SET".equals(action))
    {

    }
    else if ("com.mivorio.dev86290.app246320.SetRingtoneService.ERROR".equals(action))
    {

    }
  }
}

/*
 * Reacts to the audio cache service's broadcasts on behalf of a Podcast3998 screen. A status
 * change only redraws the list. A finished or already-cached download of a track in the current
 * playlist can start that track playing. A deleted file in the playlist shows a toast. Loading the
 * screen's own cache file reruns the cache check. It reads and writes the activity's playlist,
 * audioService and cacheLoadTask fields directly, so what it does depends on the activity's state
 * when each broadcast arrives.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver {
  public PodcastAudioCacheServiceReceiver(Podcast3998 activity)
  {
    super();
    
    this.activity = activity;
  }
  
  /**
   * The screen whose list, playlist and services every branch acts on.
   */
  final Podcast3998 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // Assumes the list adapter is a BaseAdapter, and skips the redraw when no adapter is set
      // yet.
      BaseAdapter updater = (BaseAdapter) activity.getListAdapter();
      if (updater != null) {
        updater.notifyDataSetChanged();
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.mivorio.dev86290.app246320.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      // Broadcasts without a source URI are ignored.
      if (fromUri != null && fromUri.length() > 0) {
        int index = -1;
        if (activity.playlist != null) {
          // Maps the cached file back to a track by URL; -1 means it is not in the current
          // playlist, so downloads for other playlists do nothing here.
          index = activity.playlist.indexOfUrl(fromUri);
        }
        if (index != -1) {
          // A plain download completes silently; only an autoplay request starts playback.
          boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false);
          if (autoPlay) {
            // The service is pointed at this playlist and told whether to use the cache before
            // PLAY is sent, so the index refers to the right list. Without a bound service the
            // PLAY intent is still sent.
            if (activity.audioService != null) {
              activity.audioService.setPlaylist(activity.playlist);
              activity.audioService.updatePlaylist();
              activity.audioService.setUseCache(activity.cacheServiceBound);
              activity.audioService.setUserInitiated(true);
            }
            final Intent playIntent = new Intent("com.mivorio.dev86290.app246320.audio.action.PLAY");
            // Restricting the intent to this package keeps the PLAY action within the app.
            playIntent.setPackage(context.getPackageName());
            playIntent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", index);
            playIntent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);
            activity.startService(playIntent);
            activity.startAudioService();
          }
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.DELETED".equals(action)) {
      String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        int index = -1;
        if (activity.playlist != null) {
          index = activity.playlist.indexOfUrl(fromUri);
        }
        if (index != -1) {
          // Toasts only for files belonging to the playlist on screen.
          Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.LOADED".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
      // Only the load of this screen's own cache file reruns the check, and loads of other cache
      // files are ignored.
      if (fileName != null && fileName.equals("Podcast3998_cache.dat")) {
        // Each such broadcast replaces the activity's task reference with a fresh CacheCheckTask.
        activity.cacheLoadTask = new CacheCheckTask(activity);
        if (activity.cacheLoadTask != null) {
          activity.cacheLoadTask.execute();
        }
        BaseAdapter updater = (BaseAdapter) activity.getListAdapter();
        if (updater != null) {
          updater.notifyDataSetChanged();
        }
      }
    }
    else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.CANCELLED".equals(action)) {
    }
    else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR".equals(action)) {
      
    }
  }

}

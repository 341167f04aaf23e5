/*
 * Applies playlist manager results to a Podcast3998 screen. A loaded or expanded playlist replaces
 * the activity's playlist and gets the saved repeat mode and the screen's shuffle order. It is
 * then synced to the service and the list state is restored. A missing saved playlist triggers an
 * expansion, and an expansion error clears the refresh indicator. The audio service is repointed
 * only if it had no playlist or was playing the list being replaced.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PodcastPlaylistManagerReceiver extends BroadcastReceiver {
  public PodcastPlaylistManagerReceiver(Podcast3998 activity)
  {
    super();
    
    this.activity = activity;
  }  
  
  final Podcast3998 activity;

  // The repeat mode the options menu last stored.
  private static RepeatMode savedRepeatMode(Context context) {
    // Reads the same preferences file and key the options menu writes; with nothing stored the
    // mode is OFF, and a stored string that is not a RepeatMode name makes valueOf throw.
    SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev86290.app246320.SoundBoardActivity", Context.MODE_PRIVATE);
    return RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before activity.playlist is replaced, so the comparison is against the old list.
      boolean isPlayingList = activity.audioService != null
          && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
      // The saved repeat mode and the screen's shuffle order override whatever modes the loaded
      // playlist carried.
      RepeatMode repeatMode = savedRepeatMode(context);
      ShuffleMode shuffleMode = activity.getPlayOrder();
      Playlist loaded = intent.getParcelableExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST");
      if (loaded != null) {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.restoreListState(activity.getListView());
        // Only the loaded branch saves; the expanded branch below does not call savePlaylist.
        activity.savePlaylist();
        if (isPlayingList) {
          // Playback of some other list is left undisturbed; only a service on the replaced list,
          // or with none, is switched.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
        // Has the options menu rebuilt against the new playlist.
        activity.invalidateOptionsMenu();
      }
    }
    else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // With no saved playlist, an expansion is started, whose result returns as PLAYLIST_EXPANDED
      // or ERROR.
      activity.expandPlaylist();
    }
    else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean isPlayingList = activity.audioService != null
          && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
      RepeatMode repeatMode = savedRepeatMode(context);
      ShuffleMode shuffleMode = activity.getPlayOrder();
      Playlist expanded = intent.getParcelableExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.PLAYLIST");
      if (expanded != null) {
        activity.playlist = expanded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.restoreListState(activity.getListView());
        if (isPlayingList) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.updatePlaylist();
        }
        activity.invalidateOptionsMenu();
      }
      // Runs even when the broadcast carries no playlist, so the refresh indicator always clears
      // after an expansion result.
      activity.hideRefreshing();
    }
    else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      
    }
    else if ("com.mivorio.dev86290.app246320.Podcast3998.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("com.mivorio.dev86290.app246320.PlaylistManager.extra.STATUS");
      if (status != null) {
        // The status must be a CacheState name, or valueOf throws; only ERROR_EXPANDING has an
        // effect.
        CacheState errorCategory = CacheState.valueOf(status);
        switch (errorCategory) {
          case ERROR_EXPANDING: {
            activity.hideRefreshing();
          }
          break;
          default:
            break;
        }
      }
    }
  }
}

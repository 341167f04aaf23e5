/*
 * Mirrors audio service broadcasts onto a Podcast3998 screen, such as list redraws, seek bar
 * position, elapsed time and the now-playing or error text. Nothing happens unless the activity
 * reports that its own playlist is the one playing.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class PodcastAudioServiceReceiver extends BroadcastReceiver {
  public PodcastAudioServiceReceiver(Podcast3998 activity) {
    super();
    this.activity = activity;
  }

  final Podcast3998 activity;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Guards every action, so progress from another playlist's playback never moves this screen's
    // seek bar or labels.
    if (activity.isPlaylistPlaying()) {
      if ("com.mivorio.dev86290.app246320.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 0);
        BaseAdapter updater = (BaseAdapter) activity.getListAdapter();
        if (updater != null) {
          updater.notifyDataSetChanged();
        }
        activity.updateProgressBar();
      }
      else if ("com.mivorio.dev86290.app246320.broadcast.POSITION_CHANGED".equals(action)) {
        // Without a seek bar, both the position and the time label are left unchanged.
        if (activity.seekBar != null) {
          int progress = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(progress);
          // The same integer drives the seek bar and the formatted elapsed-time text.
          String time = TimeFormat.formatTime(progress);
          if (activity.timeCurrentView == null) {
            // Looked up on first use and cached in the activity field for later broadcasts.
            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
          }
          if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setText(time);
          }
        }
      }
      else if ("com.mivorio.dev86290.app246320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // The text is fetched from the service rather than carried in the intent.
        activity.showTrackTitle(activity.audioService.getNowPlayingText());
      }
      else if ("com.mivorio.dev86290.app246320.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.mivorio.dev86290.app246320.broadcast.ERROR".equals(action)) {
        String error = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE");
        // A broadcast with no message leaves the current title in place.
        if (error != null) {
          activity.showTrackTitle(error);
        }
      }
    }
  }
}

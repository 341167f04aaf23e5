/*
 * Receives the audio service's broadcasts and applies them to one Podcast3998_Episode screen:
 * play/pause buttons, progress bar and timer, seek bar, status text and menu items. STATE_CHANGED
 * passes a filter on player type and track before its state is applied. POSITION_CHANGED moves the
 * seek bar for the current file and stores the position through the cache service. TRACK_CHANGED
 * switches the screen to the service's track, and ERROR shows an error status while the screen has
 * an audio service. The receiver keeps no state of its own and reads the episode's fields, such as
 * playlist, trackIndex and cacheService, directly on each broadcast.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays playback broadcasts to one episode screen. State changes are applied only when they
 * concern the track this screen shows.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
         
    /**
     * The screen that every broadcast reads and updates; it is set once in the constructor.
     */
    final Podcast3998_Episode episode;
    
    /**
     * Constructor.
     *
     * @param theEpisode Episode.
     */
    public EpisodeAudioServiceReceiver(Podcast3998_Episode theEpisode) {
        super();
        
        episode = theEpisode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if ("com.mivorio.dev86290.app246320.broadcast.STATE_CHANGED".equals(intentAction)) {
            String stateStr = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.STATE");
            // A missing PLAYER_TYPE reads as 0, so such a broadcast fails the check below and
            // resets the screen.
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app246320.extra.CURRENT_ITEM");
            // Accepted only for player type 2, and only when the broadcast item is the playlist's
            // current item and that item is the shown track. Anything else resets this screen to a
            // stopped look.
            if (playerType != 2 ||
                    episode.playlist == null || 
                    item == null ||
                    episode.playlist.getCurrentIndex() != episode.trackIndex ||
                    ! item.matches(episode.playlist.getCurrentItem())) {
                
                // Not our state change
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                // The timer is stopped on every rejected broadcast, so a screen showing another
                // track never keeps ticking.
                episode.stopProgressTimer();
                return;
            }

            // STATE must name a PlaybackState constant. A null or unknown value makes Enum.valueOf
            // throw.
            PlaybackState state = PlaybackState.valueOf(stateStr);
            // Play/pause is set for every accepted state: only Playing shows the playing look, and
            // Paused, Stopped and Preparing all show the other look.
            episode.updatePlayPauseButtons(state == PlaybackState.Playing);
            if (state == PlaybackState.Playing) {
                episode.updateProgressBar();
            	episode.stopProgressTimer();
                // resolveStatus gets the current file and a fallback status, so the shown status
                // can reflect that file rather than always PLAYING.
                episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
            } else if (state == PlaybackState.Paused) {
            	episode.startProgressTimer();
                episode.showStatus(CacheStatus.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                // Stopped clears the progress before the status is resolved, so the bar does not
                // keep the last position.
                episode.resetProgress();
            	episode.stopProgressTimer();
                episode.showStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
            } else if (state == PlaybackState.Preparing) {
            	episode.stopProgressTimer();

                // Buffering text appears only for a remote track that the cache service cannot
                // serve yet. A local track, or a remote one already ready, keeps its current
                // status text.
                if (episode.playlist != null) {
                    AudioItem track = episode.playlist.getItem(episode.trackIndex);
                    if (track != null && track.isRemote()) {
                        if (episode.cacheService == null || ! episode.cacheService.isReady(track.getUrl())) {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
            }

            // Only Playing refreshes Go to current, because that item depends on the service
            // playing this playlist.
            if (state == PlaybackState.Playing) {
		        episode.updateMenuItems();
		    }
        } else if ("com.mivorio.dev86290.app246320.broadcast.POSITION_CHANGED".equals(intentAction)) {
            String file = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILE");
            // Positions for any other file are dropped, so another track's playback cannot move
            // this seek bar.
            if (episode.isCurrentFile(file)) { // Is the current file
                // Positions are milliseconds. They are also stored in the cache so the next play
                // of the file resumes there.
                int position = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.SEEK_POSITION", 0);
                // The seek bar and time text change only when the seek bar exists. The cache write
                // below happens either way.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormat.formatMillis(position));
                }

                if (episode.cacheService != null) {                        
                    // The file path is the key, so each file keeps one stored position,
                    // overwritten by every later broadcast.
                    episode.cacheService.putInt(file, position);
                }
            }
        } else if ("com.mivorio.dev86290.app246320.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
        } else if ("com.mivorio.dev86290.app246320.broadcast.TRACK_CHANGED".equals(intentAction)) {
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", -1);

            // Shows the service's new track unless it is already shown.
            if (newTrackIndex != episode.trackIndex) {
                // showTrack gets the index straight from the broadcast, and the comparison first
                // skips a redraw when that track is already shown.
                episode.showTrack(newTrackIndex);
            }
        } else if ("com.mivorio.dev86290.app246320.broadcast.ERROR".equals(intentAction) && episode.audioService != null) {
            // The ERROR branch is skipped while audioService is null.
            episode.showStatus(CacheStatus.ERROR);
        }
    }
}

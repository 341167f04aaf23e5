/*
 * Updates the Podcast3998_Episode screen it was built for when the audio cache broadcasts: its
 * menu items, progress bar, status text and cache entries. It reads and writes the episode's
 * fields directly (downloadProgress, cacheService, audioService, playlist, handler, trackIndex),
 * and each of these may be null. Most branches match a URI extra against episode.getCurrentFile();
 * LOADED instead matches a filename against CACHE_FILENAME. On a finished or already cached
 * download with AUTOPLAY set, it records the entry and sends a PLAY intent through the episode.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Relays audio cache broadcasts to one episode screen. Each branch ignores URIs other than the
 * shown track's. It is registered only between onStart and onStop.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * The screen every branch updates; this receiver holds a strong reference to it for as long as
     * the receiver exists.
     */
    final Podcast3998_Episode episode;
    
    /**
     * Constructor.
     *
     * @param theEpisode Episode.
     */
    public EpisodeAudioCacheServiceReceiver(Podcast3998_Episode theEpisode) {
        super();
        
        episode = theEpisode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because each comparison calls equals on the literal.
        String intentAction = intent.getAction();
        // Only a load of this screen's own cache file refreshes the menu.
        if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.LOADED".equals(intentAction)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILENAME");
            if (filename != null && filename.equals(Podcast3998_Episode.CACHE_FILENAME)) {
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            // Requiring a non-empty URI keeps an empty extra from matching an episode whose
            // current file is also empty.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
                "com.mivorio.dev86290.app246320.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            // A file found already cached is handled exactly like a finished download.
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                // The progress bar is looked up once and cached in the episode's field; if the
                // layout has no such view, it stays null and is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without that extra only marks the
                // file downloaded.
                if (intent.getBooleanExtra("com.mivorio.dev86290.app246320.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev86290.app246320.audio.action.PLAY");

                    // Optimistic
                    episode.showStatus(CacheStatus.PLAYING);
                    // The cache entry is written only when the cache service and playlist both
                    // exist; the status above is shown even when they don't.
                    if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                        // -1 means no audio service was bound. In that case the status is stored
                        // without a position.
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }
                        
                        if (position != -1) {
                            episode.cacheService.putEntryAt(fromUri, position, CacheStatus.PLAYING);
                        } else {
                            episode.cacheService.putEntry(fromUri, CacheStatus.PLAYING);
                        }
                    }
                    // No SEEK_TO extra is added here, unlike the PLAY intents in startPlayback.
                    playIntent.putExtra("com.mivorio.dev86290.app246320.extra.TRACK_INDEX", episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev86290.app246320.extra.PLAYER_TYPE", 2);
                    episode.startAudioIntent(playIntent);
                } else {
                    // Without autoplay, the same rule (with a position when the audio service
                    // gives one, plain otherwise) stores DOWNLOADED instead of PLAYING.
                    episode.showStatus(CacheStatus.DOWNLOADED); 
                    if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }
                        
                        if (position != -1) {
                            episode.cacheService.putEntryAt(fromUri, position, CacheStatus.DOWNLOADED);
                        } else {
                            episode.cacheService.putEntry(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.DELETED".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // Runs EpisodeCacheReceiverTask after 4.5 seconds, leaving "deleted" visible
                    // until then.
                    episode.handler.postDelayed(new EpisodeCacheReceiverTask(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.ERROR".equals(intentAction)) {
            // ERROR names the file under the FILE extra, not FROM_URI, so a sender must use that
            // key for this screen to react.
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILE");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // A non-empty message replaces the generic ERROR label.
                    episode.setStatusText("Error: " + errorMessage);
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev86290.app246320.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FILE");
            if (filename != null && filename.length() > 0 && filename.equals(episode.getCurrentFile())) {
                String statusStr = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.STATUS");
                if (statusStr != null) {
                    // STATUS must be the exact name of a CacheStatus constant; Enum.valueOf throws
                    // IllegalArgumentException otherwise.
                    CacheStatus status = CacheStatus.valueOf(statusStr);
                    episode.showStatus(status);
                    episode.updateDownloadMenuItems();
                }
            }
        }
    }
}

/*
 * Handles the FileDownloader's PROGRESS, CANCELLED and ERROR broadcasts for the episode screen.
 * Each broadcast is dropped unless its FROM_URI is non-empty and equals the episode's current
 * file. Progress sets status text and the download_progress bar, while cancel and error hide the
 * bar. Every handled broadcast then refreshes the download menu items. All three branches share
 * the bar through episode.downloadProgress, which is looked up by findViewById the first time it
 * is needed and kept there. When the layout has no such view, only the text and the menus change.
 */
package com.mivorio.dev86290.app246320;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Relays FileDownloader broadcasts for the shown track's URI to the episode screen. It shows byte
 * progress and hides the bar when the download ends, is cancelled or fails.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The screen whose status text, progress bar and menus these broadcasts update; it is set once
     * in the constructor.
     */
    final Podcast3998_Episode episode;
    
    /**
     * Constructor.
     *
     * @param theEpisode Episode.
     */
    public EpisodeFileDownloaderReceiver(Podcast3998_Episode theEpisode) {
        super();
        
        episode = theEpisode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            // The length check stops an empty FROM_URI from matching an empty current file.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                // Both extras read as 0 when missing, so a broadcast without TOTAL_BYTES takes the
                // unknown-total path.
                final long progress = intent.getLongExtra("com.mivorio.dev86290.app246320.extra.PROGRESS_BYTES", 0);
                final long max = intent.getLongExtra("com.mivorio.dev86290.app246320.extra.TOTAL_BYTES", 0);

                // A TOTAL_BYTES of 0 means the total is unknown. Only the byte count is shown and
                // the bar is left untouched.
                if (max > 0) {
                    final String formatString = episode.getString(R.string.progress_size_format_string);
                    // Known total: the text shows downloaded and total sizes through the resource
                    // format string.
                    episode.setStatusText("Downloading " + TimeFormat.formatProgress(progress, max, formatString));

                    // ProgressBar takes int values, so progress and max both go through the same
                    // conversion.
                    final int intProgress = TimeFormat.toProgressValue(progress);
                    final int intMax = TimeFormat.toProgressValue(max);
                    // The lookup runs only while the field is still null, and a found bar is
                    // reused by every later broadcast.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(intMax);
                        episode.downloadProgress.setProgress(intProgress);
                        // The bar hides once progress reaches max.
                        episode.downloadProgress.setVisibility(intProgress < intMax ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // Unknown total: only the downloaded size is shown, as one decimal and a unit,
                    // and the bar stays as it was.
                    episode.setStatusText("Downloading " + TimeFormat.formatSize(progress, "%.1f %s"));
                }
                // The menus are refreshed on every progress broadcast, so download actions follow
                // the download's state while it runs.
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                // Cancelling hides the bar whatever progress it last showed.
                episode.showStatus(CacheStatus.CANCELLED);
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadMenuItems();
            }
        } else if ("com.mivorio.dev86290.app246320.FileDownloader.broadcast.ERROR".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app246320.extra.ERROR_MESSAGE");
                // A null or empty message falls back to the generic error status.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText("Error: " + errorMessage);
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadMenuItems();
            }
        }
    }

}

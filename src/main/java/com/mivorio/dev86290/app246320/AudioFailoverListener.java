/*
 * Handles metadata reported for a stream. A usable title, or failing that a usable artist, is
 * written into the current item's artist field, and the next metadata request is then scheduled.
 * Delays and retry limits depend on NetworkUtils connectivity. The delay is raised to at least
 * 10000 ms when a title is found, and capped at 60000 ms on the retry path.
 */
package com.mivorio.dev86290.app246320;

final class AudioFailoverListener implements FailoverListener {
    final AudioService service;

    AudioFailoverListener(AudioService audioService) {
        service = audioService;
    }

    @Override
    public final void onMetadata(String title, String artist) {
        boolean hasConnection = NetworkUtils.isNetworkUsable(service);
        long delay = hasConnection ? AudioService.METADATA_DELAY_CONNECTED
                : AudioService.METADATA_DELAY_DISCONNECTED;
        if (delay < 10000L) {
            delay = 10000L;
        }
        // A title counts only if it is non-null, non-empty and not "unspecified" in any letter
        // case. It is stored as the artist, and the item is replaced only when it differs, so
        // repeats notify no one.
        if (title != null && !"".equals(title)
                && !"unspecified".equalsIgnoreCase(title)) {
            if (service.currentItem == null || !title.equals(service.currentItem.getArtist())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = title;
                service.currentItem = builder.build();
                service.updateNowPlaying(service.buildNowPlayingText());
                service.notifyItemChanged();
            }
            service.onStreamMetadataFound();
        } else {
            if (artist != null && !"".equals(artist)
                    && !"unspecified".equalsIgnoreCase(artist)
                    && (service.currentItem == null || !artist.equals(service.currentItem.getArtist()))) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = artist;
                service.currentItem = builder.build();
                service.updateNowPlaying(service.buildNowPlayingText());
                service.notifyItemChanged();
            }
            // Only this fallback path bumps metadataRetryCount; a found title leaves the count as
            // it is.
            service.metadataRetryCount++;
            delay = hasConnection ? AudioService.METADATA_RETRY_DELAY_CONNECTED
                    : AudioService.METADATA_RETRY_DELAY_DISCONNECTED;
            // For example, a retry delay of 90000 ms becomes 60000 ms, while 30000 ms is kept.
            if (delay > 60000L) {
                delay = 60000L;
            }
        }
        // Pending metadata work is cancelled before deciding whether to schedule again.
        service.cancelStreamMetadata();
        final int maxCount = hasConnection ? AudioService.MAX_METADATA_RETRIES_CONNECTED
                : AudioService.MAX_METADATA_RETRIES_DISCONNECTED;
        // Requests stop once the count reaches the limit for the current connectivity.
        // With no current item there is no stream to ask again.
        if (service.metadataRetryCount < maxCount && service.currentItem != null) {
            service.scheduleStreamMetadata(service.currentItem.getUrl(), delay);
        }
        // onStreamMetadataFinished runs on every path, whether or not another request was
        // scheduled.
        service.onStreamMetadataFinished();
    }
}

/*
 * Applies extracted file metadata to the AudioService. A non-empty result puts its title into the
 * current item's artist field and refreshes the now-playing text and item listeners.
 * onMetadataExtracted runs either way.
 */
package com.mivorio.dev86290.app246320;

final class MetadataListener implements MediaMetadataListener {
    final AudioService service;

    MetadataListener(AudioService audioService) {
        service = audioService;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        if (metadata != null && metadata != MediaMetadata.empty()) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.artist = metadata.getTitle();
            service.currentItem = builder.build();
            service.updateNowPlaying(service.buildNowPlayingText());
            service.notifyItemChanged();
        }

        service.onMetadataExtracted();
    }
}

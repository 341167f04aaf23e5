/*
 * Turns the MediaMetadataListener callback into a two-string onMetadata, so implementers receive
 * only the title and artist.
 */
package com.mivorio.dev86290.app246320;

/**
 * Receives the title and artist read from a live stream itself, the fallback when the server's
 * track info gives nothing. The stream is read by a MetadataLoadTask, so the loaded tags are
 * passed on as title and artist.
 */
public interface FailoverListener extends MediaMetadataListener {
    void onMetadata(String title, String artist);

    @Override
    default void onMetadataLoaded(MediaMetadata mediaMetadata) {
        // Both values are passed on as returned, with no check or default here.
        onMetadata(mediaMetadata.getTitle(), mediaMetadata.getArtist());
    }
}

/*
 * A single callback that receives the tags of one media source after they have been read.
 */
package com.mivorio.dev86290.app246320;

/**
 * Receives the result on the main thread, including empty metadata when the tags could not be
 * read.
 */
public interface MediaMetadataListener {
    void onMetadataLoaded(MediaMetadata mediaMetadata);
}

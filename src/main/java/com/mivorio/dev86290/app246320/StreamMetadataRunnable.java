/*
 * Binds an AudioService and a stream address, so the metadata request can be posted as a Runnable
 * and run later.
 */
package com.mivorio.dev86290.app246320;

final class StreamMetadataRunnable implements Runnable {
    final AudioService service;
    final String url;

    StreamMetadataRunnable(AudioService audioService, String url) {
        service = audioService;
        this.url = url;
    }

    /**
     * Defers requestStreamMetadata for url to whichever thread runs this.
     */
    @Override
    public final void run() {
        service.requestStreamMetadata(url);
    }
}

/*
 * Binds an AudioService and an address, so requestTrackInfo can be posted as a Runnable and run
 * later.
 */
package com.mivorio.dev86290.app246320;

final class TrackInfoRunnable implements Runnable {
    final AudioService service;
    final String url;

    TrackInfoRunnable(AudioService audioService, String url) {
        service = audioService;
        this.url = url;
    }

    /**
     * Defers requestTrackInfo for url to whichever thread runs this.
     */
    @Override
    public final void run() {
        service.requestTrackInfo(url);
    }
}

package com.mivorio.dev86290.app246320;

final class ReleaseSourceRunnable implements Runnable {
    final AudioService service;
    final String url;

    ReleaseSourceRunnable(AudioService audioService, String url) {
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

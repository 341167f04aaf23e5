/*
 * Runnable that calls the AudioService's tick once per run.
 */
package com.mivorio.dev86290.app246320;

final class AudioTickRunnable implements Runnable {
    final AudioService service;

    AudioTickRunnable(AudioService audioService) {
        service = audioService;
    }

    @Override
    public final void run() {
        service.tick();
    }
}

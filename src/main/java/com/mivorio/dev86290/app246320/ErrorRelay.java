/*
 * Marks the controller ERROR on every player error, then lets the controller's error listener
 * decide whether the error was handled.
 */
package com.mivorio.dev86290.app246320;

import android.media.MediaPlayer;

final class ErrorRelay implements MediaPlayer.OnErrorListener {
    final MediaPlayerController controller;

    ErrorRelay(MediaPlayerController mediaPlayerController) {
        this.controller = mediaPlayerController;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        this.controller.setState(PlayerState.ERROR);
        if (this.controller.errorListener != null) {
            return this.controller.errorListener.onError(mp, what, extra);
        }
        // Returning false makes MediaPlayer also call its completion listener, so CompletionRelay
        // then replaces ERROR with PLAYBACK_COMPLETED.
        return false;
    }
}

/*
 * Marks the controller PLAYBACK_COMPLETED when the player finishes, then calls the controller's
 * completion listener if one is set, so that listener already sees the new state.
 */
package com.mivorio.dev86290.app246320;

import android.media.MediaPlayer;

final class CompletionRelay implements MediaPlayer.OnCompletionListener {
    final MediaPlayerController controller;

    CompletionRelay(MediaPlayerController mediaPlayerController) {
        this.controller = mediaPlayerController;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.controller.setState(PlayerState.PLAYBACK_COMPLETED);
        if (this.controller.completionListener != null) {
            this.controller.completionListener.onCompletion(mp);
        }
    }
}

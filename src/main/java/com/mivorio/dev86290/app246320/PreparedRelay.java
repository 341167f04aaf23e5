/*
 * Sets the controller to PREPARED when the player finishes preparing, which ends the PREPARING
 * state that prepareAsync set, then calls the controller's prepared listener if one is set.
 */
package com.mivorio.dev86290.app246320;

import android.media.MediaPlayer;

final class PreparedRelay implements MediaPlayer.OnPreparedListener {
    final MediaPlayerController controller;

    PreparedRelay(MediaPlayerController mediaPlayerController) {
        this.controller = mediaPlayerController;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.controller.setState(PlayerState.PREPARED);
        if (this.controller.preparedListener != null) {
            this.controller.preparedListener.onPrepared(mp);
        }
    }
}

/*
 * Holds the controller it is built with; getOwner creates it lazily.
 */
package com.mivorio.dev86290.app246320;

public final class PlayerOwner {
    final MediaPlayerController controller;

    public PlayerOwner(MediaPlayerController controller) {
        this.controller = controller;
    }
}

/*
 * The constant names are mixed case, and renaming one changes the broadcast text that receivers
 * parse.
 */
package com.mivorio.dev86290.app246320;

/**
 * State of the player for a playlist. Broadcasts carry these names and receivers parse them with
 * valueOf.
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}

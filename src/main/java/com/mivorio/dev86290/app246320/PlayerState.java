/*
 * States MediaPlayerController tracks alongside its MediaPlayer.
 */
package com.mivorio.dev86290.app246320;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED
}

/*
 * Each constant pairs a changes-state flag with the player states the call may be made in.
 * isAllowedIn scans that array, and changesState tells the controller whether to record the
 * command as the last one.
 */
package com.mivorio.dev86290.app246320;

/**
 * The MediaPlayer calls MediaPlayerController checks before passing them on, with the player
 * states each call is valid in (as in the MediaPlayer state diagram). Queries change nothing, so
 * the controller does not remember them as the last command.
 */
public enum PlayerCommand {
    /**
     * NONE lists no states, so isAllowedIn is false in every state.
     */
    NONE(false),
    SET_DATA_SOURCE(true, PlayerState.IDLE),
    PREPARE_ASYNC(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
    /**
     * Example: START is allowed after PLAYBACK_COMPLETED but not in STOPPED, where PREPARE_ASYNC
     * must come first.
     */
    START(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(true, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_VOLUME(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_LOOPING(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_AUDIO_ATTRIBUTES(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * Only RESET lists ERROR, so after an error every other command is refused until a reset.
     */
    RESET(true, PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED,
            PlayerState.PAUSED),
    /**
     * The queries exclude PREPARING and ERROR. GET_DURATION also excludes IDLE and INITIALIZED.
     */
    IS_PLAYING(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_DURATION(false, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED);

    private final boolean changesState;
    private final PlayerState[] allowedStates;

    PlayerCommand(boolean changesState, PlayerState... allowedStates) {
        this.changesState = changesState;
        this.allowedStates = allowedStates;
    }

    public final boolean changesState() {
        return changesState;
    }

    /**
     * Compares by identity, so a null state matches nothing.
     */
    public final boolean isAllowedIn(PlayerState state) {
        for (PlayerState allowed : allowedStates) {
            if (allowed == state) {
                return true;
            }
        }
        return false;
    }
}

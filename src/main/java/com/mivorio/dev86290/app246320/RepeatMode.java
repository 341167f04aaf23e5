/*
 * Values for how playback continues once a track ends.
 */
package com.mivorio.dev86290.app246320;

/**
 * OFF stops after the last track, ONE_TRACK replays the current track when it completes, and
 * ALL_TRACKS starts over after the last track.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}

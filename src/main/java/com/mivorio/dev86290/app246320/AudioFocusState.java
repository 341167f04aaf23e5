/*
 * AudioService sets this as focus is requested, gained or lost.
 */
package com.mivorio.dev86290.app246320;

/**
 * Whether the service holds audio focus; without it, whether it may keep playing at a lower
 * volume.
 */
public enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}

/*
 * Single-value enum, and PlaylistExpander's default load mode for every playlist.
 */
package com.mivorio.dev86290.app246320;

/**
 * MANUAL: loading a playlist starts nothing; a track starts only when the user picks it.
 */
public enum PlaylistLoadMode {
    MANUAL
}

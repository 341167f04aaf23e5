/*
 * Values for the order in which a playlist advances.
 */
package com.mivorio.dev86290.app246320;

/**
 * Order in which a playlist advances: in list order, or to a random other track.
 */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}

/*
 * AudioService passes MANUAL to Playlist.next for a skip and COMPLETED when a track ends.
 */
package com.mivorio.dev86290.app246320;

/**
 * Why a playlist moves to another track: the user asked for it, or the current track completed.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}

package com.mivorio.dev86290.app246320;

/**
 * Declares no methods.
 */
public interface PlaybackListener {
}

package com.mivorio.dev86290.app246320;

/**
 * Declares no methods; the controller only tests whether one is set.
 */
public interface PlaybackListener {
}

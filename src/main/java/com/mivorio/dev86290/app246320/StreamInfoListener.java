/*
 * Callback through which StreamInfoTask hands over the parsed stream info.
 */
package com.mivorio.dev86290.app246320;

/**
 * Receives the stream info on the main thread; the empty track when the server could not be read.
 */
public interface StreamInfoListener {
    void onStreamInfoLoaded(AudioTrack track);
}

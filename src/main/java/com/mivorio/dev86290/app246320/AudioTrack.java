/*
 * Holds an immutable reading of a Shoutcast server's listener counts, source status, bitrate and
 * stream title. Every field is final and set once by the package-private constructor. That
 * constructor turns a null title into an empty string, so neither getter for the title returns
 * null.
 */
package com.mivorio.dev86290.app246320;

/**
 * One reading of a Shoutcast server's statistics. empty() is one shared instance that callers
 * compare by identity; the stream title is never null.
 */
public final class AudioTrack {
    /**
     * All counts are zero and the title is empty; an AudioTrack built elsewhere with the same
     * values is still not identical to this object.
     */
    private static final AudioTrack EMPTY = new AudioTrack(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String streamTitle;

    AudioTrack(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String streamTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // This null check is what keeps the title non-null for every instance, including the
        // shared empty one.
        this.streamTitle = streamTitle == null ? "" : streamTitle;
    }

    public static AudioTrack empty() {
        return EMPTY;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    // Nonzero when the server has a source connected.
    public final int getStatus() {
        return status;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final String getStreamTitle() {
        return streamTitle;
    }

    // The song now playing, as the service puts it into the item's artist field.
    public final String getCurrentSong() {
        // Returns the same field as getStreamTitle, so the two getters always agree.
        return streamTitle;
    }
}

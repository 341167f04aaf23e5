/*
 * Lets callers cancel any kind of track info task through a single type.
 */
package com.mivorio.dev86290.app246320;

/**
 * A running track info request (StreamInfoTask, MetadataLoadTask, MetadataExtractTask) that the
 * list screen can cancel.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}

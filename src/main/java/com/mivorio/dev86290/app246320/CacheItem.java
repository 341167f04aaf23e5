/*
 * Holds the mutable state of one cache entry in package-visible fields that code in this package
 * writes directly; only status and the downloaded flag have public getters.
 */
package com.mivorio.dev86290.app246320;

/**
 * One cache entry: the status, the playback position, whether the file was downloaded, and the
 * local path of the file in the cache directory.
 */
public class CacheItem {
    CacheStatus status = CacheStatus.NONE;
    int position;
    boolean downloaded;
    String path = "";

    /**
     * A fresh item, standing in for a key the cache does not hold.
     */
    static CacheItem empty() {
        // Each call builds a new object, so changes one caller makes to it reach no other caller.
        return new CacheItem();
    }

    public CacheStatus getStatus() {
        return status;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}

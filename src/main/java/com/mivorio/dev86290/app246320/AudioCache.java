package com.mivorio.dev86290.app246320;

/**
 * Audio cache: a CacheStore whose entries also tell whether the downloaded file is ready to play.
 */
public interface AudioCache extends CacheStore {
    /**
     * True when the entry's file has been downloaded into the cache directory.
     */
    boolean isReady(String key);
}

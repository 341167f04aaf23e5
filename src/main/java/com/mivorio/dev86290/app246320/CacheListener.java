/*
 * Receives the new status whenever the cache entry for a key changes.
 */
package com.mivorio.dev86290.app246320;

public interface CacheListener {
    void onEntryChanged(String key, CacheStatus status);
}

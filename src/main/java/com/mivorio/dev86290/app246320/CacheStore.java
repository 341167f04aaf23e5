/*
 * Key-based storage contract for cache state: typed string, boolean and int values, per-key
 * CacheStatus entries that can also be set at a position, path lookups for a key, and registration
 * of CacheListener callbacks.
 */
package com.mivorio.dev86290.app246320;

public interface CacheStore {
    String getString(String key);
    void putString(String key, String value);
    boolean getBoolean(String key);
    void putBoolean(String key, boolean value);
    int getInt(String key);
    void putInt(String key, int value);
    CacheStatus getEntry(String key);
    void putEntry(String key, CacheStatus status);
    void putEntryAt(String key, int position, CacheStatus status);
    boolean hasKey(String key);
    String getDirectory();
    String getPath(String key);
    String getCachePath(String key);
    CacheItem lookupEntry(String key);
    void addListener(CacheListener listener);
}

/*
 * Synchronised map from track URL to CacheItem that implements the typed CacheStore getters and
 * setters over the item's fields: the string is the path, the boolean the downloaded flag, the int
 * the position and the entry the status. Reads go through lookupEntry and never add entries, while
 * writes go through itemFor and create them. Status writes notify the single listener after the
 * lock is released. The parcel is written and read in the same field order.
 */
package com.mivorio.dev86290.app246320;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache kept in memory: one CacheItem per URL. It travels as a Parcelable to the saver
 * and back from the loader. Status changes are reported to the single listener.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    /**
     * Shared empty instance; AudioCacheService replaces it with its own map.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /**
     * Guarded by this object's lock; every method that touches it is synchronized or calls one
     * that is.
     */
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Only one listener is kept, and addListener replaces the previous one.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: the count, then for each entry the key,
     * status name, position, downloaded as 0 or 1, and path. An unknown status name makes valueOf
     * throw.
     */
    AudioCacheMap(Parcel source) {
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            String key = source.readString();
            CacheItem item = new CacheItem();
            item.status = CacheStatus.valueOf(source.readString());
            item.position = source.readInt();
            item.downloaded = source.readInt() != 0;
            item.path = source.readString();
            items.put(key, item);
        }
    }

    /**
     * Creates and stores a blank item for an unknown key, so any put adds the key and hasKey then
     * returns true for it.
     */
    private CacheItem itemFor(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void notifyListener(String key, CacheStatus status) {
        CacheListener l = listener;
        if (l != null) {
            l.onEntryChanged(key, status);
        }
    }

    @Override
    public synchronized CacheItem lookupEntry(String key) {
        CacheItem item = items.get(key);
        // A missing key yields CacheItem.empty() instead of null and is not added to the map.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean hasKey(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isReady(String key) {
        return lookupEntry(key).isDownloaded();
    }

    @Override
    public synchronized String getString(String key) {
        return lookupEntry(key).path;
    }

    @Override
    public synchronized void putString(String key, String value) {
        itemFor(key).path = value;
    }

    @Override
    public boolean getBoolean(String key) {
        return lookupEntry(key).isDownloaded();
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        itemFor(key).downloaded = value;
    }

    @Override
    public synchronized int getInt(String key) {
        return lookupEntry(key).position;
    }

    @Override
    public synchronized void putInt(String key, int value) {
        itemFor(key).position = value;
    }

    @Override
    public CacheStatus getEntry(String key) {
        return lookupEntry(key).getStatus();
    }

    @Override
    public void putEntry(String key, CacheStatus status) {
        // The listener is called after the lock is released, so its callback never runs with this
        // map locked; it is called even when the status did not change.
        synchronized (this) {
            itemFor(key).status = status;
        }
        notifyListener(key, status);
    }

    @Override
    public void putEntryAt(String key, int position, CacheStatus status) {
        synchronized (this) {
            CacheItem item = itemFor(key);
            item.position = position;
            item.status = status;
        }
        notifyListener(key, status);
    }

    /**
     * The cache directory on external storage, where Android keeps this app's cache files.
     */
    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app246320/cache/audio").getAbsolutePath();
    }

    /**
     * The stored local path of the entry's file; empty when none was stored.
     */
    @Override
    public String getPath(String key) {
        return getString(key);
    }

    /**
     * The local path the URL maps to in the cache directory. The hash keeps apart URLs whose
     * file names are the same.
     */
    @Override
    public String getCachePath(String key) {
        // Two URLs on different hosts that both end in ep1.mp3 get the same guessed name but
        // different hex prefixes, so their files don't overwrite each other.
        String name = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(getDirectory(), name).getAbsolutePath();
    }

    @Override
    public void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.status.name());
            dest.writeInt(item.position);
            // The boolean is stored as the int 1 or 0 and read back as nonzero.
            dest.writeInt(item.downloaded ? 1 : 0);
            dest.writeString(item.path);
        }
    }
}

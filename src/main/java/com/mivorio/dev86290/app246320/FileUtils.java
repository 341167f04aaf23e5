/*
 * Storage check used before audio cache files are written.
 */
package com.mivorio.dev86290.app246320;

import android.os.Environment;

/**
 * File helpers for the audio cache.
 */
final class FileUtils {
    private FileUtils() {
    }

    /**
     * True when external storage is mounted for reading and writing, which downloads need.
     */
    static boolean isStorageMounted() {
        // A read-only mount, or no external storage at all, gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

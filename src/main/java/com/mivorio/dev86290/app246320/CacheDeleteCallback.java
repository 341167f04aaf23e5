/*
 * Completes a cache file deletion for one key. On success, the key's boolean flag is cleared, its
 * entry is reset to READY and a deleted broadcast carrying the path is sent. On failure, a file
 * error naming the path is broadcast instead.
 */
package com.mivorio.dev86290.app246320;

final class CacheDeleteCallback implements DeleteCallback {
    final AudioCacheService service;
    final String key;
    final String path;

    CacheDeleteCallback(AudioCacheService cacheService, String cacheKey, String filePath) {
        service = cacheService;
        key = cacheKey;
        path = filePath;
    }

    @Override
    public final void onDeleted(boolean deleted) {
        if (deleted) {
            service.cache.putBoolean(key, false);
            service.cache.putEntry(key, CacheStatus.READY);
            service.broadcastDeleted(key, path);
        } else {
            service.broadcastFileError(key, "Unable to delete file: '" + path + "'");
        }
    }
}

/*
 * Relays cache entry changes to an AudioCacheService: the service broadcasts the key and status,
 * then its optional listener receives the same call.
 */
package com.mivorio.dev86290.app246320;

final class AudioCacheServiceListener implements CacheListener {
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService cacheService) {
        service = cacheService;
    }

    @Override
    public final void onEntryChanged(String key, CacheStatus status) {
        service.broadcastStatusChange(key, status);
        if (service.listener != null) {
            service.listener.onEntryChanged(key, status);
        }
    }
}

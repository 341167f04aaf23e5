/*
 * Forwards each cache entry change through the receiver's service: the service broadcasts it
 * first, then passes it to the service's own listener when one is set.
 */
package com.mivorio.dev86290.app246320;

final class AudioCacheLoaderListener implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onEntryChanged(String key, CacheStatus status) {
        receiver.service.broadcastStatusChange(key, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onEntryChanged(key, status);
        }
    }
}

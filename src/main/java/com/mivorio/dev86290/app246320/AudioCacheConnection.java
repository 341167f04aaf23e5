/*
 * Publishes the bound cache service into AudioService.cacheService on connect and clears it on
 * disconnect, so AudioService must check that field for null.
 */
package com.mivorio.dev86290.app246320;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the cache service, which holds the downloaded files and keeps each
 * track's status and position.
 */
final class AudioCacheConnection implements ServiceConnection {
    final AudioService service;

    AudioCacheConnection(AudioService audioService) {
        service = audioService;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a LocalBinder holding an AudioCacheService; anything else throws
        // ClassCastException.
        service.cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        service.cacheService = null;
    }
}

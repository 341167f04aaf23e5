/*
 * Lists the states a cache entry passes through. Each state is tied to a string resource id that
 * getLabel resolves through the given Context, so the text follows that Context's resources.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;

/**
 * Status of one cache entry, with the label the screens show for it.
 */
public enum CacheStatus {
    NONE(R.string.status_none),
    READY(R.string.status_ready),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    STREAMING(R.string.status_streaming),
    PLAYING(R.string.status_playing),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error);

    /**
     * An R.string id, turned into text only when getLabel is called.
     */
    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}

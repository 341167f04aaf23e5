package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;

/**
 * Reads the cache when it runs. If the icon was evicted after posting, the target gets nothing.
 */
final class PendingIconDelivery implements Runnable {
    final IconLoadTask loader;
    final IconRequest request;

    PendingIconDelivery(IconLoadTask task, IconRequest req) {
        loader = task;
        request = req;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            Drawable r = loader.owner.callback.getIcon(request.iconIndex);
            if (r != null) {
                request.target.onDrawableLoaded(r);
            }
        }
    }
}

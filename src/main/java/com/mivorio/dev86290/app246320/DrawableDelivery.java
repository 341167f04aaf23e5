package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;

/**
 * Runs on the handler's thread. A request with no target drops the drawable.
 */
final class DrawableDelivery implements Runnable {
    final IconLoadTask loader;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(IconLoadTask task, IconRequest req, Drawable r) {
        loader = task;
        request = req;
        drawable = r;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            request.target.onDrawableLoaded(drawable);
        }
    }
}

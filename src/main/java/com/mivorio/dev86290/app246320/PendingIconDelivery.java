/*
 * Runnable posted when an icon is already cached. It rereads the drawable from the cache on the
 * handler thread and passes it to the target, and drops the request if the target or the icon is
 * null.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;

final class PendingIconDelivery implements Runnable {
    final IconLoadTask loader;
    final IconRequest request;

    PendingIconDelivery(IconLoadTask loader, IconRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            Drawable icon = loader.owner.iconCache.getIcon(request.iconIndex);
            if (icon != null) {
                request.target.onDrawableLoaded(icon);
            }
        }
    }
}

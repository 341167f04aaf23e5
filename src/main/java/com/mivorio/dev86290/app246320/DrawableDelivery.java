/*
 * Runnable posted to the IconLoader handler that hands a just-loaded drawable to the request's
 * target; a request whose target is null is dropped.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final IconLoadTask loader;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(IconLoadTask loader, IconRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            request.target.onDrawableLoaded(drawable);
        }
    }
}

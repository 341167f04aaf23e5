/*
 * Worker body that drains IconLoader's pending request queue. Each request is served from the icon
 * cache when present; otherwise its drawable is read from the typed icon array, stored in the
 * cache and delivered. Delivery always goes through the owner's handler, so targets run on that
 * handler's thread and not on the worker. The loop holds the task's own monitor, the same lock
 * loadIcon takes to enqueue, and returns once the queue is empty.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {
    final IconLoader owner;

    IconLoadTask(IconLoader loader) {
        owner = loader;
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (true) {
                if (owner.pendingRequests.size() > 0) {
                    IconRequest request = (IconRequest) owner.pendingRequests.remove(0);
                    if (request != null) {
                        // With LruIconCache, hasIcon only checks the bitmap, while getIcon also
                        // needs a live Context and returns null without one, so both checks guard
                        // the cached path.
                        if (owner.iconCache.hasIcon(request.iconIndex)
                                && owner.iconCache.getIcon(request.iconIndex) != null) {
                            owner.handler.post(new PendingIconDelivery(this, request));
                        } else {
                            Context context = owner.contextRef == null ? null
                                    : (Context) owner.contextRef.get();
                            TypedArray iconArray = owner.iconArrayRef == null ? null
                                    : (TypedArray) owner.iconArrayRef.get();
                            // The array is held weakly; if it has been collected, it is reloaded
                            // from the context's resources before use.
                            if (iconArray == null && context != null) {
                                owner.reloadIcons(context.getResources());
                                iconArray = owner.iconArrayRef == null ? null
                                        : (TypedArray) owner.iconArrayRef.get();
                            }
                            // The index must be non-negative, below 16777215 and within the array;
                            // any other request is dropped with no callback.
                            if (context != null && iconArray != null && request != null
                                    && request.iconIndex >= 0 && request.iconIndex < 16777215
                                    && request.iconIndex < iconArray.length()) {
                                try {
                                    Drawable icon = iconArray.getDrawable(request.iconIndex);
                                    // A null drawable or a missing resource also ends the request
                                    // without notifying the target.
                                    if (icon != null) {
                                        owner.iconCache.putIcon(request.iconIndex, icon);
                                        owner.handler.post(new DrawableDelivery(this, request, icon));
                                    }
                                } catch (Resources.NotFoundException ignored) {
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }
}

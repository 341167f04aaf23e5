/*
 * One queued icon load: the index to fetch and the target to notify.
 */
package com.mivorio.dev86290.app246320;

final class IconRequest {
    final IconLoader owner;
    public DrawableTarget target;
    public int iconIndex;

    IconRequest(IconLoader loader) {
        owner = loader;
    }
}

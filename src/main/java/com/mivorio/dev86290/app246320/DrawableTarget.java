/*
 * Receives an icon drawable, delivered through IconLoader's handler.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onDrawableLoaded(Drawable drawable);
}

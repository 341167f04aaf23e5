/*
 * Index-keyed drawable store that IconLoadTask checks before reading the icon array and fills
 * afterwards.
 */
package com.mivorio.dev86290.app246320;

import android.graphics.drawable.Drawable;

public interface IconCache {
    Drawable getIcon(int index);

    void putIcon(int index, Drawable drawable);

    boolean hasIcon(int index);
}

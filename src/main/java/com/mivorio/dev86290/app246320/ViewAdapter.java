/*
 * Looks up the view that hosts an ad inside a parent layout, by id.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;

// Finds the view an ad network would show its ad in.
final class ViewAdapter {
    private ViewAdapter() {
    }

    static View findAdView(View parent, int adViewId) {
        return parent.findViewById(adViewId);
    }
}

/*
 * Load-result callback: onAdLoaded on success, onAdFailed with the parent view on failure.
 */
package com.mivorio.dev86290.app246320;

import android.view.View;

// What an ad network reports its load result to, so the next network can be tried.
public interface AdFallbackListener {
    void onAdLoaded();

    void onAdFailed(View parent);
}

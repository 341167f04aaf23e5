/*
 * Routes both screens' lifecycle names to AdFallbackManager without keeping any state. pause and
 * onPause call pauseNetworks, resume and onResume call resumeNetworks, and onBackPressed calls
 * destroyNetworks; every other hook is empty. Calling a hook twice simply calls the manager twice.
 */
package com.mivorio.dev86290.app246320;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Takes the screens' lifecycle calls for the ad networks and hands them to AdFallbackManager's
 * pause, resume and destroy hooks. The list screen and the episode screen name the same calls
 * differently. Creating, starting and stopping a screen need nothing from the ad networks.
 */
final class AppLifecycle {
    private AppLifecycle() {
    }

    static void attach(Activity activity, LinearLayout adContainer) {
    }

    static void onCreate(Activity activity) {
    }

    static void start() {
    }

    static void onStart() {
    }

    static void pause() {
        AdFallbackManager.pauseNetworks();
    }

    static void onPause() {
        AdFallbackManager.pauseNetworks();
    }

    static void suspend() {
    }

    static void afterPause() {
    }

    /**
     * The activity is not passed on; the manager resumes all networks at once.
     */
    static void resume(Activity activity) {
        AdFallbackManager.resumeNetworks();
    }

    static void onResume(Activity activity) {
        AdFallbackManager.resumeNetworks();
    }

    static void stop() {
    }

    static void onStop() {
    }

    // Back leaves the screen for good, so the networks are let go.
    static void onBackPressed(Activity activity) {
        AdFallbackManager.destroyNetworks();
    }
}

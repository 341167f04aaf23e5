/*
 * Keeps a process-wide list of weak references to activities. register appends one under the class
 * lock, so concurrent callers don't corrupt the list.
 */
package com.mivorio.dev86290.app246320;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens registered with it. They are held weakly, so a finished screen is not kept
 * alive by this list.
 */
final class ActivityTracker {
    private static final List screens = new ArrayList();

    private ActivityTracker() {
    }

    static synchronized void register(Activity activity) {
        screens.add(new WeakReference(activity));
    }
}

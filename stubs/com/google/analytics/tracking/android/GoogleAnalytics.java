// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the library's entry point: it hands out trackers and keeps the app
// opt-out flag. Nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map trackers = new HashMap();
    private boolean optOut;

    // The app opt-out callback.
    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optOut);
    }

    /**
     * The context is ignored here, and the first call creates the one shared instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // One tracker per tracking id.
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = (Tracker) trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    // Reports the current opt-out flag to the callback.
    public void requestAppOptOut(AppOptOutCallback callback) {
        callback.reportAppOptOut(optOut);
    }

    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }
}

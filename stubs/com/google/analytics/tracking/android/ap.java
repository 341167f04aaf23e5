// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the library's entry point: it hands out trackers and keeps the app
// opt-out flag. Nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ap {
    private static ap instance;

    private final Map trackers = new HashMap();
    private boolean optOut;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    // One tracker per tracking id.
    public synchronized bn a(String trackingId) {
        bn tracker = (bn) trackers.get(trackingId);
        if (tracker == null) {
            tracker = new bn();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    // Reports the current opt-out flag to the callback.
    public void a(as callback) {
        callback.a(optOut);
    }

    public void b(boolean optOut) {
        this.optOut = optOut;
    }
}

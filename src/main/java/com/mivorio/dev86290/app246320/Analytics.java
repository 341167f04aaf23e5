/*
 * Static front over the AnalyticsTracker singleton. init and onActivityCreate both initialise it;
 * trackEvent, logEvent and sendEvent all funnel into trackEvent; trackPage and startSession both
 * send a screen view. The local enabled flag gates events and pages on top of the tracker's own
 * flag.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;

/**
 * The screens' analytics calls, handed to AnalyticsTracker (over the Google Analytics stand-in
 * in stubs/). AnalyticsTracker only sends while its own enabled flag is set; setEnabled, called
 * with the opt-out report, stops the forwarding here as well.
 */
public final class Analytics {
    /**
     * Starts on. Only setEnabled clears it, and after that events and pages are dropped here
     * before they reach the tracker.
     */
    private static boolean enabled = true;

    private Analytics() {
    }

    public static void init(Context context) {
        AnalyticsTracker.getInstance().init(context);
    }

    public static void onActivityCreate(Context context) {
        AnalyticsTracker.getInstance().init(context);
    }

    public static void trackEvent(String category, String action, String label) {
        if (enabled) {
            // The value is always null here; the tracker replaces a null label with the package
            // name.
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
        }
    }

    public static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    public static void trackPage(Context context, String name) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackScreen(name);
        }
    }

    public static void startSession(Context context, String name) {
        trackPage(context, name);
    }

    // AnalyticsTracker keeps no session, so there is nothing to end.
    public static void endSession(Context context) {
    }

    public static void onActivityStop(Context context) {
        endSession(context);
    }

    /**
     * context is not read; only the flag changes.
     */
    static void setEnabled(Context context, boolean on) {
        enabled = on;
    }
}

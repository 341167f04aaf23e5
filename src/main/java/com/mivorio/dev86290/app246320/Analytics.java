package com.mivorio.dev86290.app246320;

import android.content.Context;

/**
 * The screens' analytics calls, handed to Analytics2 (over the Google Analytics stand-in in
 * stubs/). Analytics2 only sends while its own enabled flag is set; setEnabled, called with the
 * opt-out report, stops the forwarding here as well.
 */
public final class Analytics {
    private static boolean enabled = true;

    private Analytics() {
    }

    public static void init(Context context) {
        Analytics2.getInstance().init(context);
    }

    public static void onActivityCreate(Context context) {
        Analytics2.getInstance().init(context);
    }

    public static void trackEvent(String category, String action, String label) {
        if (enabled) {
            Analytics2.getInstance().trackEvent(category, action, label, null);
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
            Analytics2.getInstance().trackScreen(name);
        }
    }

    public static void startSession(Context context, String name) {
        trackPage(context, name);
    }

    // Analytics2 keeps no session, so there is nothing to end.
    public static void endSession(Context context) {
    }

    public static void onActivityStop(Context context) {
        endSession(context);
    }

    static void setEnabled(Context context, boolean on) {
        enabled = on;
    }
}

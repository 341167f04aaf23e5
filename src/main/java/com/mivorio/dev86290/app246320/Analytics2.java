package com.mivorio.dev86290.app246320;

import android.content.Context;

import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.as;
import com.google.analytics.tracking.android.bn;
import com.google.analytics.tracking.android.s;
import com.google.analytics.tracking.android.v;

/**
 * Process-wide singleton reached through getInstance; the private constructor keeps outside code
 * from building more.
 */
final public class Analytics2 {
    private static boolean enabled = false;

    public static Analytics2 getInstance() {
        return AnalyticsHolder.instance;
    }

    private bn tracker;
    private ap trackerManager;

    private Analytics2() {
    }

    Analytics2(byte unused) {
        this();
    }

    /**
     * Does nothing unless enabled is true and context is non-null.
     */
    public final void init(Context context) {
        final boolean wasNull = appContext == null;
        if (context != null && enabled) {
            // The application context is kept instead of the caller's, so this long-lived object
            // does not hold on to an activity.
            appContext = context.getApplicationContext();

            trackerManager = ap.a(context);
            tracker = trackerManager.a("UA-39762320-1");
            tracker.a(true);
            tracker.b("3.2.9");
        }

        // Only hook up the opt-out listener and crash reporting on the first initialisation
        if (wasNull && tracker != null) {
            setListener(new AnalyticsOptOutListener(this));

            v.a().a(300);
            // The current default handler is read first and passed into the new one, so it is not
            // simply discarded.
            Thread.setDefaultUncaughtExceptionHandler(new s(tracker, v.a(),
                    Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    public final void setListener(as l) {
        if (trackerManager != null) {
            trackerManager.a(l);
        }
    }

    public final void trackScreen(String name) {
        if (tracker != null && enabled) {
            tracker.c(name);
        }
    }

    /**
     * A null label is replaced by the package name. value is passed through unchanged, null
     * included.
     */
    public final void trackEvent(String category, String action, String label, Long value) {
        if (tracker != null && enabled) {
            tracker.a(category, action,
                    (label == null? "com.mivorio.dev86290.app246320" : label), value);
        }
    }

    public final void setOptOut(boolean optOut) {
        if (trackerManager != null) {
            trackerManager.b(optOut);
        }
    }

    /**
     * Sends empty strings and 0. The label is "" rather than null, so it is not replaced by the
     * package name.
     */
    public final void trackEmptyEvent() {
        trackEvent("", "", "", 0L);
    }

    Context appContext;
}

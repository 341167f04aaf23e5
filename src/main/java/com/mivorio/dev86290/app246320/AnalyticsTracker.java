/*
 * Wraps one Google Analytics Tracker for the whole app. init builds it from a context and, on the
 * first success only, registers the opt-out callback and installs an ExceptionReporter as the
 * default uncaught exception handler. The tracking calls send views and events only while a
 * tracker exists and enabled is set. Opt-out is requested and set through the GoogleAnalytics
 * instance.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Process-wide singleton reached through getInstance; the private constructor keeps outside code
 * from building more.
 */
final public class AnalyticsTracker {
    /**
     * Static, and checked by init, trackScreen and trackEvent; while it is false none of them
     * reach Google Analytics.
     */
    private static boolean enabled = false;

    public static AnalyticsTracker getInstance() {
        return AnalyticsHolder.instance;
    }

    /**
     * Both stay null until an init call succeeds, so every method checks them before use.
     */
    private Tracker tracker;
    private GoogleAnalytics trackerManager;

    private AnalyticsTracker() {
    }

    AnalyticsTracker(byte unused) {
        this();
    }

    /**
     * Does nothing unless enabled is true and context is non-null.
     */
    public final void init(Context context) {
        // Read before appContext is set below, so it tells whether an earlier call succeeded; a
        // call made while disabled leaves appContext null, and the next call still counts as the
        // first.
        final boolean wasNull = appContext == null;
        if (context != null && enabled) {
            // The application context is kept instead of the caller's, so this long-lived object
            // does not hold on to an activity.
            appContext = context.getApplicationContext();

            trackerManager = GoogleAnalytics.getInstance(context);
            tracker = trackerManager.getTracker("UA-39762320-1");
            // IP anonymising is set on every init, before any hit can be sent.
            tracker.setAnonymizeIp(true);
            tracker.setAppVersion("3.2.9");
        }

        // Only hook up the opt-out listener and crash reporting on the first initialisation
        if (wasNull && tracker != null) {
            setListener(new AnalyticsOptOutListener(this));

            // Queued hits are sent every 300 seconds rather than one by one.
            GAServiceManager.getInstance().setDispatchPeriod(300);
            // The current default handler is read first and passed into the new one, so it is not
            // simply discarded.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(tracker, GAServiceManager.getInstance(),
                    Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    public final void setListener(GoogleAnalytics.AppOptOutCallback l) {
        if (trackerManager != null) {
            trackerManager.requestAppOptOut(l);
        }
    }

    public final void trackScreen(String name) {
        if (tracker != null && enabled) {
            tracker.sendView(name);
        }
    }

    /**
     * A null label is replaced by the package name. value is passed through unchanged, null
     * included.
     */
    public final void trackEvent(String category, String action, String label, Long value) {
        if (tracker != null && enabled) {
            tracker.sendEvent(category, action,
                    (label == null? "com.mivorio.dev86290.app246320" : label), value);
        }
    }

    public final void setOptOut(boolean optOut) {
        if (trackerManager != null) {
            trackerManager.setAppOptOut(optOut);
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

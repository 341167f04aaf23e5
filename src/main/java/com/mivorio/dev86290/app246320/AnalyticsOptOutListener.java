/*
 * Bridges the Google Analytics opt-out callback to Analytics.setEnabled: an opted-out app has
 * analytics disabled for the tracker's app context, and otherwise enabled.
 */
package com.mivorio.dev86290.app246320;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutListener implements GoogleAnalytics.AppOptOutCallback {
    final AnalyticsTracker analytics;

    AnalyticsOptOutListener(AnalyticsTracker analytics) {
        this.analytics = analytics;
    }

    @Override
    public final void reportAppOptOut(boolean disabled) {
        Analytics.setEnabled(analytics.appContext, !disabled);
    }
}

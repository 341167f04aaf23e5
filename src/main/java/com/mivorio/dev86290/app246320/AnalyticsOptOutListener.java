package com.mivorio.dev86290.app246320;

import com.google.analytics.tracking.android.as;

final class AnalyticsOptOutListener implements as {
    final Analytics2 analytics;

    AnalyticsOptOutListener(Analytics2 analytics) {
        this.analytics = analytics;
    }

    /**
     * Inverts the flag: disabled true turns analytics off for the stored application context.
     */
    @Override
    public final void a(boolean disabled) {
        Analytics.setEnabled(analytics.appContext, !disabled);
    }
}

/*
 * Holds one AnalyticsTracker, created when this class initialises and shared as a static final
 * instance.
 */
package com.mivorio.dev86290.app246320;

final class AnalyticsHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);
}

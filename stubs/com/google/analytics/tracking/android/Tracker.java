// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the tracker; the stand-in records and sends nothing, so every call
// here has no effect.
package com.google.analytics.tracking.android;

public class Tracker {
    Tracker() {
    }

    public void setAnonymizeIp(boolean anonymizeIp) {
    }

    public void setAppVersion(String appVersion) {
    }

    public void sendView(String screenName) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}

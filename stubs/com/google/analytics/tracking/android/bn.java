// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the tracker; the stand-in records and sends nothing, so every call
// here has no effect.
package com.google.analytics.tracking.android;

public class bn {
    bn() {
    }

    public void a(boolean anonymizeIp) {
    }

    public void b(String appVersion) {
    }

    public void c(String screenName) {
    }

    public void a(String category, String action, String label, Long value) {
    }
}

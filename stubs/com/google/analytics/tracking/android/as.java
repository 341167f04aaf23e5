// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the app opt-out callback.
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optedOut);
}

// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the service manager that dispatches queued hits; the stand-in has
// nothing to dispatch, so setting the period has no effect.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static GAServiceManager instance;

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    public void setDispatchPeriod(int dispatchPeriodSeconds) {
    }
}

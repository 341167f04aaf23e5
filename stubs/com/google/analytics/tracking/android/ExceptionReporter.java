// Stand-in for the Google Analytics v2 library (not served by any registry): only the members
// this app calls. This is the exception reporter: it reports nothing and hands every uncaught
// exception on to the handler that was in place before it.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler original;

    /**
     * Only the previous handler is kept; the tracker, service manager and context are ignored
     * here.
     */
    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler original, Context context) {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}

/*
 * Re-posts itself on a Handler after each run of the task, for as long as running stays set.
 */
package com.mivorio.dev86290.app246320;

import android.os.Handler;

/**
 * Runs a task every delay milliseconds while running is set, such as the blink of the current
 * time while playback is paused. The screens post runnable on handler and set running; clearing
 * running and removing the callbacks stops it.
 */
final class ProgressTimer implements Runnable {
    final Handler handler = new Handler();
    final Runnable task;
    /**
     * The same object is posted and removed, so removeCallbacks(runnable) cancels a pending run.
     */
    final Runnable runnable = this;
    final long delay = 500;
    boolean running;

    ProgressTimer(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.run();
        // running is checked after the task, so a task that clears it stops the next run being
        // posted.
        if (running) {
            handler.postDelayed(runnable, delay);
        }
    }
}

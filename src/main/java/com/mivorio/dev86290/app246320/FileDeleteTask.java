/*
 * Deletes each path on a background thread, then calls the DeleteCallback on the main thread with
 * the overall result.
 */
package com.mivorio.dev86290.app246320;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then reports to the callback whether all of them
 * were deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Every path is tried even after a failure. A path that cannot be deleted, including a
        // missing file, makes the result false, and no paths gives true.
        boolean deleted = true;
        for (String path : paths) {
            if (!new File(path).delete()) {
                deleted = false;
            }
        }
        return Boolean.valueOf(deleted);
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}

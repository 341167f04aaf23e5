/*
 * A single-method callback that receives a true or false deletion outcome.
 */
package com.mivorio.dev86290.app246320;

/**
 * Told on the main thread whether FileDeleteTask deleted its files.
 */
public interface DeleteCallback {
    void onDeleted(boolean deleted);
}

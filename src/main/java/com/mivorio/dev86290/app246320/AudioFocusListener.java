/*
 * Receives focus changes from AudioFocusHelper; canDuck is true only for a duck-permitted loss.
 */
package com.mivorio.dev86290.app246320;

public interface AudioFocusListener {
    void onFocusGained();
    void onFocusLost(boolean canDuck);
}

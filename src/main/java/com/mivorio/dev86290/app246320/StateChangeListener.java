package com.mivorio.dev86290.app246320;

/**
 * Declares no methods; setState only tests whether one is set.
 */
public interface StateChangeListener {
}

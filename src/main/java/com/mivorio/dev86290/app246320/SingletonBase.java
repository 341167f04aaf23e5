package com.mivorio.dev86290.app246320;

/**
 * Holds no state.
 */
public final class SingletonBase {
    SingletonBase() {
    }
}

package com.mivorio.dev86290.app246320;

/**
 * Holds no state; the byte constructor lets SingletonHolder reach the private one.
 */
public final class SingletonBase {
    private SingletonBase() {
    }

    SingletonBase(byte unused) {
        this();
    }
}

/*
 * Holds one shared SingletonBase instance, created when this class initialises.
 */
package com.mivorio.dev86290.app246320;

final class SingletonHolder {
    public static final SingletonBase instance = new SingletonBase();
}

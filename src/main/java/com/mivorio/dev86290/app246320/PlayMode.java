/*
 * An enum with no fields; its constants are compared by identity.
 */
package com.mivorio.dev86290.app246320;

/**
 * How a remote track is played: streamed at once, or downloaded first and played from the cache.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}

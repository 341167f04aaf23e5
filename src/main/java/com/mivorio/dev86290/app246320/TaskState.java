/*
 * States that a background playlist task moves through.
 */
package com.mivorio.dev86290.app246320;

/**
 * Progress of a playlist load, save or expansion.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED,
    ERROR
}

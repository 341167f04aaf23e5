package com.mivorio.dev86290.app246320;

/**
 * isStreamingSource and isLocalFile only inspect sources of type PATH_OR_URL.
 */
public enum SourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}

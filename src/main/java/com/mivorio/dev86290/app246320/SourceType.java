package com.mivorio.dev86290.app246320;

/**
 * isStreamingSource and isLocalFile only inspect sources of type PATH_OR_URL.
 * URI, ASSET, FILE and LIVE_STREAM say where a playlist or one of its tracks comes from: a
 * remote file, a file in the app's assets, a local file, or a remote live stream.
 */
public enum SourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI,
    URI,
    ASSET,
    FILE,
    LIVE_STREAM;

    public final boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    public final boolean isLocal() {
        return this == ASSET || this == FILE;
    }

    public final boolean isRemote() {
        return this == URI || this == LIVE_STREAM;
    }
}

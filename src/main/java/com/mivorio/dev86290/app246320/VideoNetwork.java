package com.mivorio.dev86290.app246320;

// The video ad network. No ad SDK is part of this build; it shows nothing.
public final class VideoNetwork {
}

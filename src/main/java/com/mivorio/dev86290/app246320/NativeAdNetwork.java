package com.mivorio.dev86290.app246320;

// The native ad network. No ad SDK is part of this build; it shows nothing.
public final class NativeAdNetwork {
}

package com.mivorio.dev86290.app246320;

// The ad loader. No ad SDK is part of this build; it shows nothing.
public final class AdLoader {
}

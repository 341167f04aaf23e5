package com.mivorio.dev86290.app246320;

// The ad impression tracker. No ad SDK is part of this build; it shows nothing.
public final class AdTracker {
}

package com.mivorio.dev86290.app246320;

// Callback a network would report a shown ad to. No network in this build shows
// one, so it has no calls.
public interface AdCallback {
}

package com.mivorio.dev86290.app246320;

// Ad stand-in: callback a network would report a shown ad to. No network in this build shows
// one, so it has no calls.
public interface AdCallback {
}

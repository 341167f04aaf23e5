package com.mivorio.dev86290.app246320;

// Type only: the owner of a TrackMetadata.
final class ProtocolRegistry {
}

package com.mivorio.dev86290.app246320;

// Type only: the model a ResolvedWeight belongs to.
final class ResolverModel {
}

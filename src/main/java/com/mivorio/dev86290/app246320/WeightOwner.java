package com.mivorio.dev86290.app246320;

// Type only: the owner PackageWeightSorter is built for.
final class WeightOwner {
}

/*
 * Plain holder of a component and its float weight, with no behaviour.
 */
package com.mivorio.dev86290.app246320;

import android.content.ComponentName;

// Type only: a history row PackageWeightSorter weighs, the component used and its weight.
final class WeightedEntry {
    ComponentName target;
    float weight;
}

/*
 * Declares one sort over a packages list and a rows list, both raw List types.
 */
package com.mivorio.dev86290.app246320;

import java.util.List;

// Type only: what PackageWeightSorter implements.
interface PackageSorter {
    void sort(List packages, List rows);
}

package com.mivorio.dev86290.app246320;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageWeightSorter implements PackageSorter {
	final WeightOwner owner;
	// Resolved package name to the ResolvedWeight object to use.
	private final Map weights;
	
	private PackageWeightSorter(WeightOwner owner) {
		this.owner = owner;
		this.weights = new HashMap();
	}
	
	@Override
	public final void sort(List packages, List rows) {	
		// Make the map be ready for processing.
		weights.clear();
		
		// Clear weights and add objects to the map
		// so that we can access them quickly.
		final int count = packages.size();
		
		for (int i = 0; i < count; ++i) {
			final ResolvedWeight rw = (ResolvedWeight)packages.get(i);
			// Weights are zeroed on every call, so scores never carry over between sorts.
			rw.weight = 0;
			// A later duplicate package name replaces the earlier entry, so only that one is
			// weighted.
			weights.put(rw.resolveInfo.activityInfo.packageName, rw);
		}
		
		float mult = 1.0f;
		
		// The last row gets the full weight (1.0 mult);
		// each further match counts a bit less.
		for (int i = rows.size() - 1; i >= 0; --i) {
			// Look up the resolved package matching
			// the package that was used.
			final WeightedEntry row = (WeightedEntry)rows.get(i);
			final ResolvedWeight rw = (ResolvedWeight)weights.get(row.target.getPackageName());
			
			if (null != rw) {
				rw.weight += row.weight * mult;
				// Only matched rows lower the multiplier: 1.0, then 0.95, then 0.9025 for the
				// first three matches from the end.
				mult *= 0.95f;
			}
		}
		
		// The order comes from ResolvedWeight's own comparison.
		Collections.sort(packages);
	}
}

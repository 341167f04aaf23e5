/*
 * Pairs a ResolveInfo with a float weight that callers set after construction, so a list of
 * candidates can be sorted by weight. Ordering, equality and hashing all use only the weight's bit
 * pattern.
 */
package com.mivorio.dev86290.app246320;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolvedWeight implements Comparable {
    final ResolverModel model;
    public final ResolveInfo resolveInfo;
    public float weight;

    public ResolvedWeight(ResolverModel model, ResolveInfo info) {
        this.model = model;
        this.resolveInfo = info;
    }

    // Orders by descending weight.
    @Override
    public final int compareTo(Object other) {
        // Subtracting this bit pattern from the other's puts a heavier other first: with weights 2
        // and 1, the entry weighted 1 compared to the one weighted 2 gives a positive result.
        return Float.floatToIntBits(((ResolvedWeight) other).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Two entries with the same weight are equal even when their resolveInfo differs.
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((ResolvedWeight) obj).weight);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal shows the exact binary value, so 0.1f prints as a long decimal rather than
        // 0.1.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}

// Stand-in for Glide 3's disk cache strategy (com.bumptech.glide.load.engine.DiskCacheStrategy)
// under its short name; each value hands Glide the matching strategy.
package com.b.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum b_2 {
    /** Caches the data after its transformations. */
    RESULT(DiskCacheStrategy.RESULT),
    /** Caches the original data. */
    SOURCE(DiskCacheStrategy.SOURCE);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}

// Stand-in for Glide 3's bitmap pool (com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool)
// under its short name: wraps the pool Glide hands to a transformation.
package com.b.a.d.b.a;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class c {

    private final BitmapPool pool;

    public c(BitmapPool pool) {
        this.pool = pool;
    }
}

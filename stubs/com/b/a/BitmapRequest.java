// Stand-in for Glide 3's bitmap request (com.bumptech.glide.BitmapTypeRequest) with short
// method names, built on the served Glide 3.7.0.
package com.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapTypeRequest;

public final class BitmapRequest {

    private final BitmapTypeRequest<?> request;

    BitmapRequest(BitmapTypeRequest<?> request) {
        this.request = request;
    }

    /** Which data the disk cache keeps. */
    public BitmapRequest a(com.b.a.d.b.b_2 strategy) {
        request.diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** Loads into the target. */
    public void b(com.b.a.h.b.g<Bitmap> target) {
        request.into(target);
    }
}

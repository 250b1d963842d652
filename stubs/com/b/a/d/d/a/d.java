// Stand-in for Glide 3's bitmap transformation
// (com.bumptech.glide.load.resource.bitmap.BitmapTransformation) under its short name, built on
// the served class: transform() and getId() hand on to the short-named methods.
package com.b.a.d.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public abstract class d extends BitmapTransformation {

    public d(Context context) {
        super(context);
    }

    /** Gives the transformed bitmap, at most outWidth x outHeight. */
    protected abstract Bitmap a(com.b.a.d.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight);

    /** A stable id for the transformation, part of the cache keys. */
    public abstract String a();

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(new com.b.a.d.b.a.c(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public final String getId() {
        return a();
    }
}

// Stand-in for Glide 3's request manager (com.bumptech.glide.RequestManager) under its short
// name, built on the served Glide 3.7.0.
package com.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class j_2 {

    private final RequestManager manager;

    j_2(RequestManager manager) {
        this.manager = manager;
    }

    /** A load of a url or path. */
    public DrawableRequest a(String model) {
        return new DrawableRequest(manager.load(model));
    }

    /** A load of a file. */
    public DrawableRequest a(File file) {
        return new DrawableRequest(manager.load(file));
    }

    /**
     * A load of a bitmap already in memory. Glide 3 has no loader for bitmaps, so the bitmap is
     * encoded to PNG bytes now (it may be recycled later) and Glide decodes those; loads of bytes
     * skip Glide's caches.
     */
    public DrawableRequest a(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new DrawableRequest(manager.load(out.toByteArray()));
    }
}

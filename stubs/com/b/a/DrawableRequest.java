// Stand-in for Glide 3's drawable request (com.bumptech.glide.DrawableTypeRequest) with short
// method names, built on the served Glide 3.7.0. Glide 3's builders change in place, so each
// call hands on to the same request and returns this one.
package com.b.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;

import java.io.File;

public final class DrawableRequest {

    private final DrawableTypeRequest<?> request;

    DrawableRequest(DrawableTypeRequest<?> request) {
        this.request = request;
    }

    /** Loads at this size in pixels. */
    public DrawableRequest a(int width, int height) {
        request.override(width, height);
        return this;
    }

    /** Which data the disk cache keeps. */
    public DrawableRequest a(com.b.a.d.b.b_2 strategy) {
        request.diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** Skips the memory cache when true. */
    public DrawableRequest a(boolean skip) {
        request.skipMemoryCache(skip);
        return this;
    }

    /** Shown while loading. */
    public DrawableRequest a(Drawable placeholder) {
        request.placeholder(placeholder);
        return this;
    }

    /** Shown while loading, as a drawable resource id. */
    public DrawableRequest a(int placeholderId) {
        request.placeholder(placeholderId);
        return this;
    }

    /** Shows this fraction of the size first. */
    public DrawableRequest a(float sizeMultiplier) {
        request.thumbnail(sizeMultiplier);
        return this;
    }

    /** No cross fade. */
    public DrawableRequest d() {
        request.dontAnimate();
        return this;
    }

    /** Applies the transformations to the decoded bitmap. */
    public DrawableRequest a(com.b.a.d.d.a.d... transformations) {
        request.transform(transformations);
        return this;
    }

    /** The same load as a bitmap. */
    public BitmapRequest j() {
        return new BitmapRequest(request.asBitmap());
    }

    /** Loads into the view. */
    public void a(ImageView view) {
        request.into(view);
    }

    /** Only fetches the data into the disk cache; the target gets the cached file. */
    public void a(com.b.a.h.b.g<File> target) {
        request.downloadOnly(target);
    }
}

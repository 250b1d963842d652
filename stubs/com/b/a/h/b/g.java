// Stand-in for Glide 3's simple target (com.bumptech.glide.request.target.SimpleTarget) under its
// short name, built on the served class: Glide's callbacks call the short-named ones.
package com.b.a.h.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class g<T> extends SimpleTarget<T> {

    /** The resource is ready. No animation is handed on, so glideAnimation is null. */
    public abstract void a(T resource, com.b.a.h.a.c<? super T> glideAnimation);

    /** The load failed. */
    public void a(Exception e, Drawable errorDrawable) {
    }

    @Override
    public final void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
        a(resource, null);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }
}

// Stand-in for Glide 3's target animation (com.bumptech.glide.request.animation.GlideAnimation)
// under its short name. The callers only receive it; the target passes null.
package com.b.a.h.a;

public interface c<R> {
}

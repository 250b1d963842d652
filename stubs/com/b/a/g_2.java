// Stand-in for Glide 3's facade (com.bumptech.glide.Glide) under its short name, built on the
// served Glide 3.7.0. All requests go through one request manager bound to the application
// context, so Glide's support-library code paths (FragmentActivity, support Fragment) are never
// taken. Glide.with is not called because its overloads name FragmentActivity, which is not on
// the class path; the manager is built the way Glide builds its application-wide one.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

public final class g_2 {

    private static RequestManager appManager;
    private static Context appManagerContext;

    private final Glide glide;

    private g_2(Glide glide) {
        this.glide = glide;
    }

    /** The Glide instance. */
    public static g_2 a(Context context) {
        return new g_2(Glide.get(context.getApplicationContext()));
    }

    /** A request manager for loads started by this activity. */
    public static j_2 a(Activity activity) {
        return new j_2(appManager(activity));
    }

    /** A request manager for loads started by this fragment; it must be attached. */
    public static j_2 a(Fragment fragment) {
        Context context = fragment.getContext();
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
        }
        return new j_2(appManager(context));
    }

    /** Cancels any load into the view and frees what it holds. */
    public static void a(View view) {
        Glide.clear(view);
    }

    /** Clears the memory cache; main thread only. */
    public void h() {
        glide.clearMemory();
    }

    /** Clears the disk cache; background thread only. */
    public void i() {
        glide.clearDiskCache();
    }

    /**
     * One manager per application. The application has no lifecycle events, so the manager is
     * started as soon as it listens and its requests are never paused; it has no child managers.
     */
    private static synchronized RequestManager appManager(Context context) {
        Context app = context.getApplicationContext();
        if (appManager == null || appManagerContext != app) {
            appManagerContext = app;
            appManager = new RequestManager(app, new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return appManager;
    }
}

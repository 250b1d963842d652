/*
 * Stand-in for the support library's RenderScript context
 * (android.support.v8.renderscript.RenderScript). There is no compute device here: the scripts of
 * this package do their work in plain Java on the calling thread.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private final Context context;

    private RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public final Context getApplicationContext() {
        return context;
    }
}

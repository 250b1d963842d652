/*
 * Returns null when the app targets an SDK below 11; otherwise it builds a new ku from the
 * context, the framework flag, config and values read from host. A null ApplicationInfo also goes
 * on to build the ku.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

@bfb
public final class ll extends lg {
    @Override
    public final lf a(Context context, lt host, int mode, boolean isUseFramework, atd options, ls config) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Apps targeting an SDK below 11 get no video view
        if (applicationInfo != null && applicationInfo.targetSdkVersion < 11) {
            return null;
        }
        return new ku(context, isUseFramework, host.u().d(), config, new lu(context, host.k(), host.i(), options, host.c()));
    }
}

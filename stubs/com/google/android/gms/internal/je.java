// Stand-in for the ads SDK's internal logger, built on android.util.Log.
package com.google.android.gms.internal;

import android.util.Log;

public final class je {

    private je() {
    }

    /** Logs an error with its cause. */
    public static void b(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}

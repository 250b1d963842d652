// Stand-in for the ads SDK's internal report of a video view; no ad is ever fetched, so
// nothing is reported.
package com.google.android.gms.internal;

import android.content.Context;

public final class lu {

    public lu(Context context, String first, String second, atd options, boolean flag) {
    }
}

// Stand-in for the ads SDK's internal video view factory: gives the video view for an ad host.
package com.google.android.gms.internal;

import android.content.Context;

public abstract class lg {

    public abstract lf a(Context context, lt host, int mode, boolean isUseFramework, atd options, ls config);
}

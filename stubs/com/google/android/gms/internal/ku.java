// Stand-in for the ads SDK's internal video view, a FrameLayout. No ad is ever fetched, so it
// stays empty.
package com.google.android.gms.internal;

import android.content.Context;
import android.widget.FrameLayout;

public final class ku extends FrameLayout implements lf {

    public ku(Context context, boolean isUseFramework, boolean flag, ls config, lu report) {
        super(context);
    }
}

// Stand-in for the ads SDK's ad view shown between list items. No ad is ever fetched, so it
// stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class j extends View {

    public j(Context context) {
        super(context);
    }

    /** Loads an ad: does nothing, no ad is fetched. */
    public void a(AdRequest request) {
    }
}

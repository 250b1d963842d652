// Stand-in for the ads SDK's native express ad view (com.google.android.gms.ads.NativeExpressAdView),
// shown between list items. No ad is ever fetched, so it stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /** Loads an ad: does nothing, no ad is fetched. */
    public void loadAd(AdRequest request) {
    }
}

// Stand-in for the ads SDK's internal holder behind an ad view: keeps the listener, the sizes
// and the ad unit id that the view is given.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;

public final class arh {

    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    /** The listener, or null. */
    public AdListener b() {
        return listener;
    }

    /** The first size, or null when none is set. */
    public AdSize c() {
        return sizes == null || sizes.length == 0 ? null : sizes[0];
    }

    /** The ad unit id, or null. */
    public String e() {
        return adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdSize[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}

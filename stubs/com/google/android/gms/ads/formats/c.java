// Stand-in for the ads SDK's native ad (com.google.android.gms.ads.formats.NativeAd) with its
// image type b, which the mediation fields hold.
package com.google.android.gms.ads.formats;

public abstract class c {

    /** An image of a native ad. */
    public abstract static class b {
    }
}

// Stand-in for the ads SDK's ad size (com.google.android.gms.ads.AdSize): a size in dp, given in
// pixels for the device's display density.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** The 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** Width in pixels. */
    public int getWidthInPixels(Context context) {
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }

    /** Height in pixels. */
    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}

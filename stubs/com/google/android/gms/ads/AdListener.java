// Stand-in for the ads SDK's ad listener (com.google.android.gms.ads.AdListener). No ad is ever
// fetched, so no callback is ever made; the callers only pass null.
package com.google.android.gms.ads;

public abstract class AdListener {
}

// Stand-in for the ads SDK's internal video view type that lg gives.
package com.google.android.gms.internal;

public interface lf {
}

// Stand-in for the ads SDK's internal video options handed to a video view.
package com.google.android.gms.internal;

public interface atd {
}

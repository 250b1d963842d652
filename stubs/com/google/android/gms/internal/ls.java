// Stand-in for the ads SDK's internal video settings of an ad host.
package com.google.android.gms.internal;

public interface ls {

    /** A flag that the video view is made with. */
    boolean d();
}

// Stand-in for the ads SDK's internal ad host that a video view is made for. Only the values
// that ll hands to the video view and its report are here.
package com.google.android.gms.internal;

public interface lt {

    /** The host's video settings. */
    ls u();

    /** A value of the host that the video view's report is made with. */
    String k();

    /** A value of the host that the video view's report is made with. */
    String i();

    /** A flag of the host that the video view's report is made with. */
    boolean c();
}

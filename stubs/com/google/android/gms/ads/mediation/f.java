// Stand-in for the ads SDK's mediation base of a native ad's fields; the subclass h keeps them.
package com.google.android.gms.ads.mediation;

public class f {
}

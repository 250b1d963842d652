// Stand-in for the ads SDK's internal marker annotation on its classes; it has no effect.
package com.google.android.gms.internal;

public @interface bfb {
}

// Stand-in for the support library's WindowInsetsCompat (android.support.v4.view.x): a wrapper
// around the framework's android.view.WindowInsets.
package android.support.v4.view;

import android.view.WindowInsets;

public final class x {
    private final WindowInsets insets;

    public x(WindowInsets insets) {
        this.insets = insets;
    }
}

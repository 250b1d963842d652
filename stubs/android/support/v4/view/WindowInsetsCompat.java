// Stand-in for the support library's WindowInsetsCompat
// (android.support.v4.view.WindowInsetsCompat): a wrapper around the framework's
// android.view.WindowInsets.
package android.support.v4.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }
}

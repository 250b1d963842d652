// Stand-in for the design library's Snackbar (android.support.design.widget.Snackbar): only its
// layout class SnackbarLayout, a LinearLayout, which the bottom bar's behaviour makes room for.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class Snackbar {
    private Snackbar() {
    }

    public static class SnackbarLayout extends LinearLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}

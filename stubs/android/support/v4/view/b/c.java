// Stand-in for the support library's FastOutSlowInInterpolator (android.support.v4.view.b.c): the
// framework's PathInterpolator on the cubic curve (0.4, 0) (0.2, 1).
package android.support.v4.view.b;

import android.view.animation.PathInterpolator;

public class c extends PathInterpolator {
    public c() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}

// Stand-in for the support library's ViewCompat (android.support.v4.view.q), handing on to the
// framework View: translation Y, elevation and the property animator.
package android.support.v4.view;

import android.view.View;

public final class q {
    private q() {
    }

    /** getTranslationY */
    public static float h(View view) {
        return view.getTranslationY();
    }

    /** getTranslationY */
    public static float l(View view) {
        return view.getTranslationY();
    }

    /** setTranslationY */
    public static void a(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    /** setElevation */
    public static void b(View view, float elevation) {
        view.setElevation(elevation);
    }

    /** animate() */
    public static t k(View view) {
        return new t(view.animate());
    }
}

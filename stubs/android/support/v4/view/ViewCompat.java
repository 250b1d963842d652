// Stand-in for the support library's ViewCompat (android.support.v4.view.ViewCompat), handing on
// to the framework View: translation Y, elevation and the property animator.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view.animate());
    }
}

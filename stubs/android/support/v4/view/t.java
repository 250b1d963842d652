// Stand-in for the support library's ViewPropertyAnimatorCompat (android.support.v4.view.t), on
// the framework ViewPropertyAnimator that View.animate() gives.
package android.support.v4.view;

import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public final class t {
    private final ViewPropertyAnimator animator;

    t(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    /** setDuration */
    public t a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setInterpolator */
    public t a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /** translationY */
    public t b(float translationY) {
        animator.translationY(translationY);
        return this;
    }

    /** cancel */
    public void b() {
        animator.cancel();
    }

    /** start */
    public void c() {
        animator.start();
    }
}

/*
 * Slides a bottom navigation view off and on screen in response to vertical nested scrolls and
 * flings, and keeps snackbars clear of it. The base class turns scroll deltas into a direction.
 * slideBottomNavigation animates the child down by its own height or back to zero, but only when
 * the hidden flag actually changes. A snackbar callback, chosen once per API level, either sets
 * the snackbar's bottom margin or pads it, and behaviorEnabled stops the sliding while a snackbar
 * is present. The XML constructor also reads an id and an elevation, and layout applies that
 * elevation to the matching view inside the child.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * The CoordinatorLayout behavior for a bottom navigation view that shows and hides based on the
 * direction of nested scrolling, and makes room for snackbars.
 *
 * @param <V> The {@link View} this behavior is attached to
 */
public final class BottomNavigationBehavior<V extends View> extends VerticalScrollingBehavior<V> {

    /**
     * Adjusts a snackbar so it sits above the child. Both implementations ignore any dependency
     * that is not a SnackbarLayout.
     */
    private interface SnackbarCallback {
        void onSnackbarChanged(CoordinatorLayout coordinatorLayout, View snackbar, View child);
    }

    private final SnackbarCallback snackbarCallback;
    private ViewGroup contentView;

    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    private ViewPropertyAnimatorCompat translationAnimator;

    /**
     * True once the child has been sent off-screen. slideBottomNavigation checks it, so repeated
     * events in one direction do not restart the animation.
     */
    private boolean hidden = false;

    /**
     * Holds the sentinel -1 until the first snackbar is seen. That first height is then kept for
     * every later snackbar.
     */
    private int snackbarHeight = -1;
    /**
     * Cleared while a snackbar changes against the child and set again when the snackbar is
     * removed. While it is false, scroll and fling events do not move the child.
     */
    private boolean behaviorEnabled = true;

    /**
     * Set the first time a snackbar finds the child translated. After that, each snackbar change
     * animates the child to minus its height instead of resetting it.
     */
    private boolean translated = false;
    /**
     * Resource id read from android:id by the XML constructor. It is -1 when the attribute is
     * absent, which keeps onLayoutChild from searching.
     */
    private int childId;

    private class PreLollipopSnackbarCallback implements SnackbarCallback {

        @Override
        public void onSnackbarChanged(CoordinatorLayout parent, View snackbar, View child) {
            if (snackbar instanceof Snackbar.SnackbarLayout) {
                if (snackbarHeight == -1) {
                    snackbarHeight = snackbar.getHeight();
                }

                // The bottom margin is the child's height minus its current translation, so the
                // snackbar rests on the child's visible top edge. A 56 px child at translation 0
                // gives a margin of 56; fully slid out (translation 56), it gives 0.
                final int childHeight = child.getMeasuredHeight();
                final int cofTranslation = (int) ViewCompat.getTranslationY(child);
                ((ViewGroup.MarginLayoutParams) snackbar.getLayoutParams()).bottomMargin = childHeight - cofTranslation;

                // Reorders the child after the snackbar so that the child draws on top.
                child.bringToFront();

                // Before KitKat, force a relayout and redraw so the child is drawn above the snackbar.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    child.getParent().requestLayout();
                    ((View) child.getParent()).invalidate();
                }
            }
        }
    }

    private class LollipopSnackbarCallback implements SnackbarCallback {

        @Override
        public void onSnackbarChanged(CoordinatorLayout parent, View snackbar, View child) {
            if (snackbar instanceof Snackbar.SnackbarLayout) {
                if (snackbarHeight == -1) {
                    snackbarHeight = snackbar.getHeight();
                }

                // On Lollipop and later the snackbar keeps its position. It gets bottom padding
                // equal to its cached height plus the child's height, for example 48 + 56 = 104
                // px.
                final int snackbarBottomPadding = snackbarHeight + child.getMeasuredHeight();

                snackbar.setPadding(
                        snackbar.getPaddingLeft(),
                        snackbar.getPaddingTop(),
                        snackbar.getPaddingRight(),
                        snackbarBottomPadding
                );
            }
        }
    }

    public BottomNavigationBehavior() {
        super();
        // Picks the callback once per instance from the running API level.
        snackbarCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new LollipopSnackbarCallback()
                : new PreLollipopSnackbarCallback();
    }

    /**
     * Required public constructor. Reads the content view id and the elevation from the attributes.
     * @param context the context to run in
     * @param attrs the set of attributes associated with the View
     */
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        snackbarCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new LollipopSnackbarCallback()
                : new PreLollipopSnackbarCallback();

        // this.attrs and elevation are field initializers, which Java runs before this constructor
        // body, so the array and the default of 8 are ready here. Index 0 is android:id and index
        // 1 is android:elevation. When elevation is missing, the default of 8 is converted from dp
        // to pixels.
        TypedArray array = context.obtainStyledAttributes(attrs, this.attrs);
        childId = array.getResourceId(0, -1);
        elevation = array.getDimensionPixelSize(1, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevation, context.getResources().getDisplayMetrics()));
        array.recycle();
    }

    private ViewGroup findChildById(View parent){
        // Looks the id up inside the given view's own hierarchy. An id of 0 returns null.
        return childId == 0 ? null : (ViewGroup)parent.findViewById(childId);
    }

    /**
     * Direction -1 brings a hidden child back to translation 0, and direction 1 moves a shown
     * child down by its height. Any other value, including 0, does nothing. For example, with
     * hidden false and direction 1, it sets hidden and animates to child.getHeight().
     */
    private void slideBottomNavigation(V child, int direction) {
        if (behaviorEnabled) {
            if (direction == -1 && hidden) {
                hidden = false;
                animateTranslation(child, 0);
            } else if (direction == 1 && !hidden) {
                hidden = true;
                animateTranslation(child, child.getHeight());
            }
        }
    }

    /**
     * Called with enabled=false on each snackbar change and with true on removal. The first time
     * the child is found translated, it is snapped to 0 without animation. Every later call
     * animates it to minus its height and marks it hidden.
     */
    private void updateForSnackbar(View dependency, V child, boolean enabled) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            behaviorEnabled = enabled;
            if(!translated && ViewCompat.getTranslationY(child) != 0.0F){
                ViewCompat.setTranslationY(child, 0.0F);
                hidden = false;
                translated = true;
            } else if (translated) {
                hidden = true;
                animateTranslation(child, -child.getHeight());
            }
        }
    }

    /**
     * The animator is bound to the first child passed in and is reused, with a 100 ms duration. On
     * later calls the running animation is cancelled, so the new target starts from wherever the
     * child currently is.
     */
    private void ensureTranslationAnimator(V child) {
        if (translationAnimator == null) {
            translationAnimator = ViewCompat.animate(child);
            translationAnimator.setDuration(100L);
            translationAnimator.setInterpolator(interpolator);
        } else {
            translationAnimator.cancel();
        }
    }

    private void animateTranslation(V child, int ty) {
        ensureTranslationAnimator(child);
        translationAnimator.translationY((float) ty).start();
    }

    @Override
    public void onDirectionalScroll(CoordinatorLayout coordinatorLayout, V child, int direction, int dyConsumed, int dyUnconsumed) {

    }

    /**
     * Runs the snackbar callback on every dependency check, and this is where the snackbar gets
     * repositioned. Returning true only for snackbars makes the coordinator call
     * onDependentViewChanged and onDependentViewRemoved only for them.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        snackbarCallback.onSnackbarChanged(parent, dependency, child);
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    /**
     * Flings reuse the slide logic with the direction the base class takes from the velocity.
     * Returning true reports the fling to the coordinator as handled.
     */
    @Override
    protected boolean onDirectionalFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, int direction) {
        slideBottomNavigation(child, direction);
        return true;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Lets the coordinator lay the child out first. The id lookup repeats on each layout until
        // a view is found, and the elevation is applied once one is.
        final boolean superValue = super.onLayoutChild(parent, child, layoutDirection);
        if(contentView == null && childId != -1){
            contentView = findChildById(child);
            applyElevation();
        }
        return superValue;
    }

    @Override
    public void onDirectionalNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int direction) {
        // Every pre-scroll delta slides the child using the direction the base class tracked. None
        // of the scroll is consumed.
        slideBottomNavigation(child, direction);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        updateForSnackbar(dependency, child, true);
        super.onDependentViewRemoved(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        updateForSnackbar(dependency, child, false);
        return super.onDependentViewChanged(parent, child, dependency);
    }


    /**
     * Attribute ids passed to obtainStyledAttributes. Their order fixes the indexes 0 and 1 that
     * the constructor reads.
     */
    int[] attrs = new int[] {android.R.attr.id, android.R.attr.elevation};
    /**
     * Starts as 8 (dp). The XML constructor replaces it with a pixel size.
     */
    private int elevation = 8;

    private void applyElevation(){
        if(contentView != null)
            ViewCompat.setElevation((View) contentView, (float) elevation);
    }
}

/*
 * Base for CoordinatorLayout behaviors that react to vertical nested scrolling by direction rather
 * than by raw deltas. It accepts only vertical nested scrolls and keeps separate running sums for
 * nested scrolls and pre-scrolls. When the sign of the movement flips, it records a direction of 1
 * or -1 and passes it to the abstract directional callbacks. Fling direction comes from the
 * velocity sign and overwrites the pre-scroll direction, so the two paths share that state.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * The CoordinatorLayout behavior for a childView that scroll vertically and
 * react to scrolling on directional events
 */
public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Running sum of unconsumed dy since the last direction change. It is reset to 0 when a delta
     * of the opposite sign arrives.
     */
    private int scrollY = 0;
    private int scrollYNested = 0;

    /**
     * Starts at 0 and is set only when the sign reverses. A first run of positive deltas on a zero
     * sum leaves it at 0; only a positive delta after a negative sum makes it 1.
     */
    private int scrollDirection = 0;
    /**
     * Shared by onNestedPreScroll and onNestedFling. A fling therefore changes the direction that
     * later pre-scrolls report, until their own reversal sets it again.
     */
    private int nestedScrollDirection = 0;

    public VerticalScrollingBehavior() {
        super();
    }

    public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        return super.onApplyWindowInsets(coordinatorLayout, child, insets);
    }

    public abstract void onDirectionalScroll(CoordinatorLayout coordinatorLayout, V childView, int direction, int dyConsumed, int dyUnconsumed);

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V view, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, view, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // For example, with scrollY at -40, a dyUnconsumed of 10 resets the sum to 0, sets the
        // direction to 1, and leaves scrollY at 10. The subclass receives this accumulated sum in
        // place of the raw dyUnconsumed.
        if (dyUnconsumed > 0 && scrollY < 0) {
            scrollY = 0;
            scrollDirection = 1;
        }
        else if (dyUnconsumed < 0 && scrollY > 0) {
            scrollY = 0;
            scrollDirection = -1;
        }
        scrollY += dyUnconsumed;

        onDirectionalScroll(coordinatorLayout, view, scrollDirection, dyConsumed, scrollY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V view, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, view, target, dx, dy, consumed);
        // Applies the same reversal rule as onNestedScroll, but to the full dy before the target
        // scrolls. consumed is passed through unchanged to the subclass.
        if (dy > 0 && scrollYNested < 0) {
            scrollYNested = 0;
            nestedScrollDirection = 1;
        }
        else if (dy < 0 && scrollYNested > 0) {
            scrollYNested = 0;
            nestedScrollDirection = -1;
        }
        scrollYNested += dy;

        onDirectionalNestedPreScroll(coordinatorLayout, view, target, dx, dy, consumed, nestedScrollDirection);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V view, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, view, target, velocityX, velocityY);
    }

    protected abstract boolean onDirectionalFling(CoordinatorLayout coordinatorLayout, V view, View target, float velocityX, float velocityY, int direction);

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V view, View target, float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, view, target, velocityX, velocityY, consumed);
        // A zero velocity counts as -1. The result of onDirectionalFling is returned as whether
        // the fling was consumed.
        nestedScrollDirection = velocityY > 0 ? 1 : -1;
        return onDirectionalFling(coordinatorLayout, view, target, velocityX, velocityY, nestedScrollDirection);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V view, View directTargetChild, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(coordinatorLayout, view, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return super.onSaveInstanceState(parent, child);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V directTargetChild, View target) {
        super.onStopNestedScroll(coordinatorLayout, directTargetChild, target);
    }

    /**
     * Returning true only for the vertical axis is what makes the coordinator send this behavior
     * the nested scroll and fling calls that follow. Horizontal-only scrolls are ignored.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    public abstract void onDirectionalNestedPreScroll(CoordinatorLayout coordinatorLayout, V childView, View target, int dx, int dy, int[] consumed, int scrollDirection);

}

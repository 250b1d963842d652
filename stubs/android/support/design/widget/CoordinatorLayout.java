// Stand-in for the design library's CoordinatorLayout (android.support.design.widget
// .CoordinatorLayout), built on android.widget.FrameLayout: children lay out as in a FrameLayout,
// and a child's Behavior (on its LayoutParams) hears the framework nested scrolling that the
// descendants dispatch, its own layout, and changes and removal of the children it depends on.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CoordinatorLayout extends FrameLayout {

    /** A child's behaviour. Every method has the library's neutral default. */
    public static class Behavior<V extends View> {
        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
            return false;
        }

        public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
            return false;
        }

        public void onDependentViewRemoved(CoordinatorLayout parent, V child, View dependency) {
        }

        /** True when the behaviour laid the child out itself. */
        public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
            return false;
        }

        public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
            return false;
        }

        public void onNestedScrollAccepted(CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
        }

        public void onNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed) {
        }

        public void onNestedScroll(CoordinatorLayout parent, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        }

        public boolean onNestedPreFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY) {
            return false;
        }

        public boolean onNestedFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY, boolean consumed) {
            return false;
        }

        public void onStopNestedScroll(CoordinatorLayout parent, V child, View target) {
        }

        public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
            return View.BaseSavedState.EMPTY_STATE;
        }

        public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, V child, WindowInsetsCompat insets) {
            return insets;
        }
    }

    /** FrameLayout params with a behaviour, from setBehavior or the layout_behavior attribute. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        private Behavior behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                if ("layout_behavior".equals(attrs.getAttributeName(i))) {
                    String name = attrs.getAttributeValue(i);
                    // Only a leading dot gets the app package prepended; the library also prefixes
                    // a bare class name with its own widget package, while here such a name
                    // reaches Class.forName unchanged and fails.
                    if (name.startsWith(".")) name = context.getPackageName() + name;
                    try {
                        behavior = (Behavior) Class.forName(name, true, context.getClassLoader())
                                .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Could not create behaviour " + name, e);
                    }
                }
            }
        }

        public void setBehavior(Behavior behavior) {
            this.behavior = behavior;
        }

        public Behavior getBehavior() {
            return behavior;
        }
    }

    private final ArrayList<View> accepted = new ArrayList<>();
    private final HashMap<View, Rect> lastBounds = new HashMap<>();

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static Behavior behaviorOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).behavior : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior b = behaviorOf(child);
            // FrameLayout has already placed every child and the returned flag is ignored, whereas
            // the library lays a child out itself only when its behaviour returns false.
            if (b != null) b.onLayoutChild(this, child, getLayoutDirection());
        }
        // A child whose bounds are new (just added) or moved is a changed dependency.
        for (int i = 0; i < getChildCount(); i++) {
            View dependency = getChildAt(i);
            // Only layout bounds are compared, so a dependency moved by translation alone is not
            // reported; the library also checks dependencies on every pre-draw.
            Rect bounds = new Rect(dependency.getLeft(), dependency.getTop(), dependency.getRight(), dependency.getBottom());
            if (bounds.equals(lastBounds.put(dependency, bounds))) continue;
            // Dependents hear of changes in child index order; the library walks its children
            // sorted by their dependencies instead.
            for (int j = 0; j < getChildCount(); j++) {
                View child = getChildAt(j);
                Behavior b = behaviorOf(child);
                if (child != dependency && b != null && b.layoutDependsOn(this, child, dependency)) b.onDependentViewChanged(this, child, dependency);
            }
        }
    }

    @Override
    public void onViewRemoved(View removed) {
        super.onViewRemoved(removed);
        lastBounds.remove(removed);
        accepted.remove(removed);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior b = behaviorOf(child);
            if (b != null && b.layoutDependsOn(this, child, removed)) b.onDependentViewRemoved(this, child, removed);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        accepted.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            Behavior b = behaviorOf(c);
            if (b != null && b.onStartNestedScroll(this, c, child, target, axes)) accepted.add(c);
        }
        return !accepted.isEmpty();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        for (View c : accepted) {
            Behavior b = behaviorOf(c);
            if (b != null) b.onNestedScrollAccepted(this, c, child, target, axes);
        }
    }

    /** Each behaviour may consume part of the scroll; the largest share is reported. */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int cx = 0, cy = 0;
        int[] part = new int[2];
        for (View c : accepted) {
            Behavior b = behaviorOf(c);
            if (b == null) continue;
            part[0] = part[1] = 0;
            b.onNestedPreScroll(this, c, target, dx, dy, part);
            cx = dx > 0 ? Math.max(cx, part[0]) : Math.min(cx, part[0]);
            cy = dy > 0 ? Math.max(cy, part[1]) : Math.min(cy, part[1]);
        }
        consumed[0] = cx;
        consumed[1] = cy;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        for (View c : accepted) {
            Behavior b = behaviorOf(c);
            if (b != null) b.onNestedScroll(this, c, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean handled = false;
        for (View c : accepted) {
            Behavior b = behaviorOf(c);
            if (b != null) handled |= b.onNestedPreFling(this, c, target, velocityX, velocityY);
        }
        return handled;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        boolean handled = false;
        for (View c : accepted) {
            Behavior b = behaviorOf(c);
            if (b != null) handled |= b.onNestedFling(this, c, target, velocityX, velocityY, consumed);
        }
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        for (View c : accepted) {
            Behavior b = behaviorOf(c);
            if (b != null) b.onStopNestedScroll(this, c, target);
        }
        accepted.clear();
        super.onStopNestedScroll(target);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent here, whereas the library gives them
        // wrap_content in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams((FrameLayout.LayoutParams) super.generateLayoutParams(p));
    }
}

/*
 * Unit tests of VerticalScrollingBehavior's nested-scroll callbacks, run under Robolectric with
 * null layouts and views. An anonymous subclass records what each directional hook receives in one
 * shared list: the direction for pre-scrolls and flings, and direction * 1000 + dyUnconsumed for
 * scrolls, so one integer carries both. Each test feeds a sequence of deltas or velocities and
 * compares the whole recorded list.
 */
package photo.instadownloader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalScrollingBehaviorTest {
    private final List<Integer> directions = new ArrayList<>();
    private final VerticalScrollingBehavior<View> behavior = new VerticalScrollingBehavior<View>() {
        @Override
        public void onDirectionalScroll(CoordinatorLayout layout, View child, int direction, int dyConsumed, int dyUnconsumed) {
            directions.add(direction * 1000 + dyUnconsumed);
        }

        @Override
        protected boolean onDirectionalFling(CoordinatorLayout layout, View view, View target, float vx, float vy, int direction) {
            directions.add(direction);
            return true;
        }

        @Override
        public void onDirectionalNestedPreScroll(CoordinatorLayout layout, View child, View target, int dx, int dy, int[] consumed, int direction) {
            directions.add(direction);
        }
    };

    @Test
    public void preScrollDirectionChangesOnlyWhenTheSignReverses() {
        for (int dy : new int[]{10, -5, -5, 3}) {
            behavior.onNestedPreScroll(null, null, null, 0, dy, new int[2]);
        }
        // The first positive delta is recorded as 0, the negatives as -1, and the next positive as
        // 1.
        assertEquals(List.of(0, -1, -1, 1), directions);
    }

    @Test
    public void scrollPassesTheTotalSinceTheLastReversal() {
        for (int dy : new int[]{-4, 6, 6}) {
            behavior.onNestedScroll(null, null, null, 0, 0, 0, dy);
        }
        // Read with the encoding above: -4 is direction 0 with -4, 1006 is direction 1 with 6 once
        // the sign turned, and 1012 is direction 1 with 6 + 6.
        assertEquals(List.of(-4, 1006, 1012), directions);
    }

    @Test
    public void flingDirectionFollowsTheVelocity() {
        behavior.onNestedFling(null, null, null, 0f, 300f, false);
        behavior.onNestedFling(null, null, null, 0f, 0f, false);
        // A vertical velocity of 0 is recorded as -1, not as 0.
        assertEquals(List.of(1, -1), directions);
    }

    @Test
    public void acceptsOnlyVerticalNestedScrolls() {
        assertTrue(behavior.onStartNestedScroll(null, null, null, null, View.SCROLL_AXIS_VERTICAL));
        assertFalse(behavior.onStartNestedScroll(null, null, null, null, View.SCROLL_AXIS_HORIZONTAL));
    }
}

/*
 * Checks BottomNavigationBehavior on the main screen's bottom bar. It covers the elevation read
 * from layout attributes, hiding the bar through translationY on negative swipes of the downloads
 * list and showing it on positive ones, and leaving it shown while the grid scrolls. It also
 * covers giving a snackbar room and resetting the bar.
 */
package photo.instadownloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import photo.instadownloader.OnDevice;
import photo.instadownloader.R;
import photo.instadownloader.ui.view.BottomNavigationBehavior;

public class BottomBarTest extends OnDevice {
    /** Slow enough (20 px/s) to end without a fling. */
    private static final int DRAG_MS = 10000;
    /**
     * A 200 px swipe over 100 ms moves at 2000 px/s, fast enough to fling.
     */
    private static final int FLING_MS = 100;

    private View bar() {
        return front().findViewById(R.id.bottomNavigation);
    }

    @Test
    public void elevationFromTheLayoutIsGivenToTheBar() {
        openMain();
        CoordinatorLayout coordinator = front().findViewById(R.id.coordinator);
        float dp = front().getResources().getDisplayMetrics().density;
        // Each pair holds the attribute value and the expected dp, which the check multiplies by
        // the density: 4dp gives 4 × density pixels.
        String[][] elevations = {{"4dp", "4"}, {"@dimen/icon_size", "24"}};
        for (String[] elevation : elevations) {
            AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@id/bottomNavigation")
                    .addAttribute(android.R.attr.elevation, elevation[0]).build();
            // A fresh behaviour built from those attributes is laid out on the bar directly, so
            // only its reading of the elevation is tested.
            new BottomNavigationBehavior<View>(front(), attrs).onLayoutChild(coordinator, bar(), View.LAYOUT_DIRECTION_LTR);
            assertEquals(elevation[0], Integer.parseInt(elevation[1]) * dp, bar().getElevation(), 0);
        }
    }

    @Test
    public void barSlidesAwayWhileTheDownloadsListScrolls() {
        openMain();
        download("photo1", "album1", "video1", "photo2");
        device.click("imgGridMediaImage");
        View list = front().findViewById(R.id.recycleList);
        int height = bar().getHeight();
        assertTrue(height > 0);

        device.swipe("recycleList", -200, FLING_MS); // the first drag only flings the bar away
        assertTrue(list.getScrollY() > 0);
        // A translation equal to the bar's height means the bar is fully hidden.
        assertEquals(height, bar().getTranslationY(), 0);
        // A slow positive drag shows the bar again without any fling.
        device.swipe("recycleList", 100, DRAG_MS);
        assertEquals(0, bar().getTranslationY(), 0);
        device.swipe("recycleList", -100, DRAG_MS);
        assertEquals(height, bar().getTranslationY(), 0);
        device.swipe("recycleList", 200, FLING_MS);
        assertEquals(0, bar().getTranslationY(), 0);

        device.back();
        // On the grid the same swipes leave the bar shown.
        device.swipe("recycleGrid", -200, FLING_MS);
        device.swipe("recycleGrid", -100, DRAG_MS);
        assertEquals(0, bar().getTranslationY(), 0);
    }

    @Test
    public void snackbarGetsRoomAndResetsTheBar() {
        openMain();
        download("photo1");
        device.click("imgGridMediaImage");
        device.swipe("recycleList", -200, FLING_MS);
        int height = bar().getHeight();
        assertEquals(height, bar().getTranslationY(), 0);

        CoordinatorLayout coordinator = front().findViewById(R.id.coordinator);
        Snackbar.SnackbarLayout snackbar = new Snackbar.SnackbarLayout(front());
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48);
        lp.gravity = Gravity.BOTTOM;
        coordinator.addView(snackbar, lp);
        // Lets the coordinator lay out the new child and pass it to the behaviour.
        device.waitIdle();
        // Bottom padding is the snackbar's own 48 px height plus the bar's height.
        assertEquals(48 + height, snackbar.getPaddingBottom());
        assertEquals(0, bar().getTranslationY(), 0);
        device.swipe("recycleList", -200, FLING_MS); // the bar stays while the snackbar shows
        assertEquals(0, bar().getTranslationY(), 0);

        coordinator.removeView(snackbar);
        device.waitIdle();
        assertEquals(-height, bar().getTranslationY(), 0); // the behaviour's "translated" branch
        device.swipe("recycleList", 200, FLING_MS);
        assertEquals(0, bar().getTranslationY(), 0);
    }
}

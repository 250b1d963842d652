package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.arh;
import com.google.android.gms.internal.bfb;
import com.google.android.gms.internal.je;

/**
 * Lays out at most one child, the one at index 0; any further children are neither measured nor
 * positioned.
 * Stands in for the ads SDK's banner view: loadAd only logs the request, so no ad is ever
 * fetched and the container stays empty.
 */
@bfb
public final class AdView extends ViewGroup {

    private arh a;

    /**
     * Creates a new instance of the container, with an empty holder for its listener, size and
     * unit id.
     */
    public AdView(final Context context) {
        super(context);
        this.a = new arh();
    }

    /**
     * Returns the ad listener of the container.
     */
    public final AdListener getAdListener() {
        return this.a.b();
    }

    /**
     * Returns the ad size of the container.
     */
    public final AdSize getAdSize() {
        return this.a.c();
    }

    /**
     * Returns the ad unit ID for the container.
     */
    public final String getAdUnitId() {
        return this.a.e();
    }

    /**
     * Centers the first child, if it is not gone, within the container.
     */
    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final View childAt = getChildAt(0);
        // 8 is View.GONE, so a gone child is skipped here just as in onMeasure.
        if (childAt != null && childAt.getVisibility() != 8) {
            final int measuredWidth = childAt.getMeasuredWidth();
            final int measuredHeight = childAt.getMeasuredHeight();
            // Integer division centers the child and drops any odd pixel, e.g. width 101 with a
            // 50-wide child gives left 25. A child larger than the container gets a negative
            // offset.
            final int childLeft = ((right - left) - measuredWidth) / 2;
            final int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    /**
     * Measures the container to the size of its first child. If there is no
     * child or it is gone, the ad size is used instead, or 0x0 when no ad size
     * can be retrieved.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final View childAt = getChildAt(0);
        int measuredWidth;
        int measuredHeight;
        if (childAt == null || childAt.getVisibility() == 8) {
            AdSize adSize = null;
            // getAdSize gives null until a size is set, and the container then falls back to
            // 0x0; a NullPointerException from the holder is logged and treated the same way.
            try {
                adSize = getAdSize();
            } catch (final NullPointerException e) {
                je.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                final Context context = getContext();
                final int width = adSize.getWidthInPixels(context);
                measuredHeight = adSize.getHeightInPixels(context);
                measuredWidth = width;
            } else {
                measuredHeight = 0;
                measuredWidth = 0;
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            measuredWidth = childAt.getMeasuredWidth();
            measuredHeight = childAt.getMeasuredHeight();
        }
        // Suggested minimums raise the size first, then resolveSize fits it to the parent's
        // measure spec.
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(measuredWidth, widthMeasureSpec), View.resolveSize(measuredHeight, heightMeasureSpec));
    }

    /**
     * Sets the ad listener of the container.
     */
    public final void setAdListener(final AdListener listener) {
        this.a.a(listener);
    }

    /**
     * Sets the desired ad size.
     */
    public final void setAdSize(final AdSize adSize) {
        // Exactly one size is passed, as a one-element array.
        this.a.a(new AdSize[]{adSize});
    }

    /**
     * Sets the ad unit ID for the container.
     */
    public final void setAdUnitId(final String adUnitId) {
        this.a.a(adUnitId);
    }

    /**
     * Logs the request; no ad is fetched.
     */
    public final void loadAd(final AdRequest request) {
        Log.d("AdView", "loadAd for unit " + getAdUnitId() + ": no ad is fetched");
    }

    /**
     * Resumes the view; there is no ad to resume.
     */
    public final void resume() {
    }

    /**
     * Pauses the view; there is no ad to pause.
     */
    public final void pause() {
    }

    /**
     * Destroys the view; there is no ad to destroy.
     */
    public final void destroy() {
    }
}

// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager): a
// RecyclerView, given a horizontal LinearLayoutManager by its callers, that settles on one whole
// page after a drag or fling; getCurrentPosition() is the page showing.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

public class RecyclerViewPager extends RecyclerView {
    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The adapter position of the page nearest the middle of the view, or -1 with no pages. */
    public int getCurrentPosition() {
        int index = centreChild();
        return index < 0 ? -1 : getChildAdapterPosition(getChildAt(index));
    }

    private int centreChild() {
        int best = -1, distance = Integer.MAX_VALUE, middle = getScrollX() + getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int d = Math.abs((c.getLeft() + c.getRight()) / 2 - middle);
            if (d < distance) {
                distance = d;
                best = i;
            }
        }
        return best;
    }

    /** Settles on the nearest page, or on the next one in the direction of a fling. */
    @Override
    protected void release(float velocityX, float velocityY) {
        int page = centreChild();
        if (page < 0) return;
        int start = getChildAt(page).getLeft() - getPaddingLeft();
        if (Math.abs(velocityX) >= ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
            if (velocityX > 0 && start <= getScrollX()) page++;
            else if (velocityX < 0 && start >= getScrollX()) page--;
        }
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        smoothScrollBy(getChildAt(page).getLeft() - getPaddingLeft() - getScrollX(), 0);
    }
}

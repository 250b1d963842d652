// Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView), built
// on android.view.ViewGroup: it keeps one bound holder per adapter item as its children, lets its
// layout manager measure and place them (with the decorations' offsets), scrolls with the View
// scroll offset, by touch and fling, and dispatches framework nested scrolling to its parents.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Unlike the library's class, which creates holders only for the items in view and reuses them,
 * this one keeps a bound holder and child view for every adapter item. Notifications bind at once
 * rather than at the next layout pass. Scrolling moves the View's own scroll offset rather than
 * offsetting the children.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ViewGroup {

    /** The item list. Notifications rebuild or extend this view's holders at once. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<RecyclerView> observers = new ArrayList<>();
        private boolean stableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        /** Called when a holder is dropped (data shrank, type changed, adapter replaced). */
        public void onViewRecycled(VH holder) {
        }

        /** Only allowed before the adapter is attached, as in the real library. */
        public void setHasStableIds(boolean hasStableIds) {
            if (!observers.isEmpty()) {
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            }
            stableIds = hasStableIds;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.dataChanged();
        }

        public final void notifyItemInserted(int position) {
            for (RecyclerView rv : new ArrayList<>(observers)) rv.itemInserted(position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int type;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The item's position in the adapter, or -1 once the holder is no longer shown. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Measures and places the children; scrollToPosition(int) scrolls to an item. */
    public abstract static class LayoutManager {
        RecyclerView rv;

        abstract boolean vertical();

        /** Measures every child against the specs, places them if asked, records the content size. */
        abstract void fill(RecyclerView rv, int widthSpec, int heightSpec, boolean place);

        /** Scrolls so that the item at position starts the viewport, at the next layout. */
        public void scrollToPosition(int position) {
            // The library's base LayoutManager does nothing here and leaves this to subclasses
            // such as LinearLayoutManager. This one records the position for the next onLayout,
            // and ignores the call while it is not attached to a RecyclerView.
            if (rv != null) {
                rv.pendingPosition = position;
                rv.requestLayout();
            }
        }
    }

    /** Item decoration: getItemOffsets(...) gives an item's offsets; onDraw draws under the items. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    /** Layout state handed to decorations. */
    public static class State {
    }

    /**
     * The item animator. This RecyclerView animates no changes; the animator only keeps the change
     * duration setChangeDuration(long) set.
     */
    public static class ItemAnimator {
        long changeDuration = 250;

        public void setChangeDuration(long duration) {
            changeDuration = duration;
        }
    }

    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator animator = new DefaultItemAnimator();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final Rect insets = new Rect();
    private final Rect part = new Rect();
    private int contentWidth, contentHeight;
    int pendingPosition = -1;
    private boolean refill;

    private final int touchSlop, minFling, maxFling;
    private final OverScroller scroller;
    private VelocityTracker velocity;
    private boolean dragging;
    private float last;

    private final Runnable flinger = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                if (!scroller.isFinished()) postOnAnimation(this);
            }
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.nestedScrollingEnabled}, defStyle, 0);
        setNestedScrollingEnabled(a.getBoolean(0, true));
        a.recycle();
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.observers.remove(this);
        while (!holders.isEmpty()) drop(holders.size() - 1);
        this.adapter = adapter;
        if (adapter != null) adapter.observers.add(this);
        scrollTo(0, 0);
        dataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layout != null) layout.rv = null;
        layout = layoutManager;
        if (layoutManager != null) layoutManager.rv = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    /** Adds an item decoration. */
    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /** The adapter position of a child's holder, or -1. */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder h : holders) {
            if (h.itemView == child) return h.position;
        }
        return -1;
    }

    public ItemAnimator getItemAnimator() {
        return animator;
    }

    public void setItemAnimator(ItemAnimator animator) {
        this.animator = animator;
    }

    // ---- holders ----

    /** Rebinds every item, creating or dropping holders where the count or view type differ. */
    void dataChanged() {
        int n = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > n) drop(holders.size() - 1);
        for (int i = 0; i < n; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder h = i < holders.size() ? holders.get(i) : null;
            if (h == null || h.type != type) {
                if (h != null) drop(i);
                h = create(i, type);
            }
            bind(h, i);
        }
        requestLayout();
    }

    /** Adds a holder for the new item and moves the later holders' positions on by one. */
    void itemInserted(int position) {
        if (position < 0 || position > holders.size() || holders.size() + 1 != adapter.getItemCount()) {
            dataChanged();
            return;
        }
        for (ViewHolder h : holders) {
            if (h.position >= position) h.position++;
        }
        bind(create(position, adapter.getItemViewType(position)), position);
    }

    private ViewHolder create(int index, int type) {
        ViewHolder h = adapter.onCreateViewHolder(this, type);
        h.type = type;
        holders.add(index, h);
        addView(h.itemView, index);
        return h;
    }

    private void bind(ViewHolder h, int position) {
        h.position = position;
        adapter.onBindViewHolder(h, position);
    }

    private void drop(int index) {
        ViewHolder h = holders.remove(index);
        removeView(h.itemView);
        recycle(h);
    }

    private void recycle(ViewHolder h) {
        h.position = -1;
        if (adapter != null) adapter.onViewRecycled(h);
    }

    /** A child removed from outside (removeAllViews) loses its holder; the next measure refills. */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView == child) {
                recycle(holders.remove(i));
                refill = true;
                return;
            }
        }
    }

    // ---- layout ----

    void itemOffsets(View child, Rect out) {
        out.set(0, 0, 0, 0);
        for (ItemDecoration d : decorations) {
            part.set(0, 0, 0, 0);
            d.getItemOffsets(part, child, this, state);
            out.left += part.left;
            out.top += part.top;
            out.right += part.right;
            out.bottom += part.bottom;
        }
    }

    void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (refill) {
            refill = false;
            dataChanged();
        }
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        layout.fill(this, widthSpec, heightSpec, false);
        setMeasuredDimension(resolveSize(Math.max(contentWidth, getSuggestedMinimumWidth()), widthSpec),
                resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) return;
        layout.fill(this, MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY), true);
        int x = getScrollX(), y = getScrollY();
        if (pendingPosition >= 0 && pendingPosition < holders.size()) {
            View c = holders.get(pendingPosition).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            itemOffsets(c, insets);
            x = c.getLeft() - lp.leftMargin - insets.left - getPaddingLeft();
            y = c.getTop() - lp.topMargin - insets.top - getPaddingTop();
        }
        pendingPosition = -1;
        scrollTo(x, y);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) d.onDraw(c, this, state);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    // ---- scrolling ----

    /** Scrolls along the layout manager's axis only, clamped to the content. */
    @Override
    public void scrollTo(int x, int y) {
        // The library's RecyclerView only logs a warning on scrollTo; this one moves the View
        // scroll offset, sets the cross axis to 0 and shows no edge glow at either end.
        boolean v = layout == null || layout.vertical();
        super.scrollTo(v ? 0 : clamp(x, contentWidth - getWidth()), v ? clamp(y, contentHeight - getHeight()) : 0);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private boolean canScroll() {
        return layout != null && (layout.vertical() ? contentHeight > getHeight() : contentWidth > getWidth());
    }

    // The library's smoothScrollBy is public; here it is protected.
    protected void smoothScrollBy(int dx, int dy) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        postOnAnimation(flinger);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return layout != null;
    }

    /** Follows one gesture; true while this view drags its content. */
    private boolean track(MotionEvent e) {
        if (layout == null) return false;
        boolean v = layout.vertical();
        float pos = v ? e.getY() : e.getX();
        if (velocity == null) velocity = VelocityTracker.obtain();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) velocity.clear();
        velocity.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last = pos;
                if (!scroller.isFinished()) {
                    // A touch stops a fling and takes the gesture over.
                    scroller.forceFinished(true);
                    dragging = true;
                    beginDrag(v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float d = last - pos;
                if (!dragging && Math.abs(d) > touchSlop) {
                    dragging = true;
                    beginDrag(v);
                    last -= Math.signum(d) * touchSlop;
                }
                if (dragging) {
                    int step = (int) (last - pos);
                    last -= step;
                    scrollStep(v ? 0 : step, v ? step : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000, maxFling);
                    float speed = -(v ? velocity.getYVelocity() : velocity.getXVelocity());
                    release(v ? 0 : speed, v ? speed : 0);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return dragging;
    }

    private void beginDrag(boolean vertical) {
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        startNestedScroll(vertical ? SCROLL_AXIS_VERTICAL : SCROLL_AXIS_HORIZONTAL);
    }

    private void endDrag() {
        dragging = false;
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
        stopNestedScroll();
    }

    /** One drag step: parents first (pre-scroll), then this view, then parents get the rest. */
    private void scrollStep(int dx, int dy) {
        int[] consumed = new int[2];
        if (dispatchNestedPreScroll(dx, dy, consumed, null)) {
            dx -= consumed[0];
            dy -= consumed[1];
        }
        int x = getScrollX(), y = getScrollY();
        scrollBy(dx, dy);
        int usedX = getScrollX() - x, usedY = getScrollY() - y;
        dispatchNestedScroll(usedX, usedY, dx - usedX, dy - usedY, null);
    }

    /** The finger left while dragging, with the content velocity (positive: content moves on). */
    protected void release(float velocityX, float velocityY) {
        if (Math.abs(velocityX) < minFling && Math.abs(velocityY) < minFling) return;
        if (dispatchNestedPreFling(velocityX, velocityY)) return;
        boolean can = canScroll();
        dispatchNestedFling(velocityX, velocityY, can);
        if (can) {
            scroller.fling(getScrollX(), getScrollY(), (int) velocityX, (int) velocityY,
                    0, Math.max(0, contentWidth - getWidth()), 0, Math.max(0, contentHeight - getHeight()));
            postOnAnimation(flinger);
        }
    }
}

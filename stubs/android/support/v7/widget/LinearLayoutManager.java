// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget
// .LinearLayoutManager): lays a RecyclerView's items out one after another, vertically or
// horizontally, and (with spans > 1, see GridLayoutManager) in rows of equal columns.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    int spans = 1;
    private final Rect insets = new Rect();

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** The app only asks for reverseLayout false; reverse layouts are not supported. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    @Override
    boolean vertical() {
        return orientation == VERTICAL;
    }

    @Override
    void fill(RecyclerView rv, int widthSpec, int heightSpec, boolean place) {
        boolean v = vertical();
        int padLeft = rv.getPaddingLeft(), padTop = rv.getPaddingTop();
        int padW = padLeft + rv.getPaddingRight(), padH = padTop + rv.getPaddingBottom();
        // Across the scroll axis the space is split into equal cells, one per span.
        int crossSpec = v ? widthSpec : heightSpec;
        int cell = Math.max(0, View.MeasureSpec.getSize(crossSpec) - (v ? padW : padH)) / spans;
        int cellSpec = View.MeasureSpec.makeMeasureSpec(cell, View.MeasureSpec.getMode(crossSpec));
        int main = 0, row = 0, cross = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            int col = i % spans;
            if (col == 0) {
                main += row;
                row = 0;
            }
            if (c.getVisibility() == View.GONE) continue;
            rv.itemOffsets(c, insets);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int extraW = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int extraH = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            c.measure(v ? spec(cellSpec, extraW, lp.width, false) : spec(widthSpec, padW + extraW, lp.width, true),
                    v ? spec(heightSpec, padH + extraH, lp.height, true) : spec(cellSpec, extraH, lp.height, false));
            int w = c.getMeasuredWidth() + extraW, h = c.getMeasuredHeight() + extraH;
            row = Math.max(row, v ? h : w);
            cross = Math.max(cross, col * cell + (v ? w : h));
            if (place) {
                int x = padLeft + (v ? col * cell : main) + insets.left + lp.leftMargin;
                int y = padTop + (v ? main : col * cell) + insets.top + lp.topMargin;
                c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
            }
        }
        main += row;
        rv.setContentSize((v ? cross : main) + padW, (v ? main : cross) + padH);
    }

    /** Along the scroll axis wrap_content is unbounded; otherwise as a ViewGroup child. */
    private static int spec(int parentSpec, int used, int size, boolean scrollAxis) {
        if (scrollAxis && size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return ViewGroup.getChildMeasureSpec(parentSpec, used, size);
    }
}

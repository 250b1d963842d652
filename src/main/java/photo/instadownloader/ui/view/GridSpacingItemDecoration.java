/*
 * Gives each grid cell offsets so that columns and rows are separated by spacing pixels with equal
 * column widths, and optionally the same spacing along the outer edges. An item's column is
 * computed as its adapter position modulo spanCount.
 */
package photo.instadownloader.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges, each cell's left and right offsets add up to spacing plus
            // spacing/spanCount. For example, with spanCount 3 and spacing 30, the columns get
            // left/right offsets of 30/10, 20/20 and 10/30. Each inner gap is then 10 + 20 = 30,
            // and both outer edges are 30.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every row gets bottom spacing, so
                // each pair of rows is separated by it exactly once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get 0. The same example gives 0/20, 10/10 and
                // 20/0, so each inner gap is still 30 and every cell gives up the same 20 px.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Adds top spacing to every row except the first, so there is none above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

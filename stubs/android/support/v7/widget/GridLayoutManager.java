// Stand-in for the support library's GridLayoutManager (android.support.v7.widget
// .GridLayoutManager): a vertical LinearLayoutManager that places items in rows of spanCount
// equal columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        spans = Math.max(1, spanCount);
    }
}

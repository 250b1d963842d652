/*
 * Stand-in for the support library's PopupMenu (android.support.v7.widget.PopupMenu), built on the
 * framework android.widget.PopupMenu, whose getMenu(), getMenuInflater() and show() it keeps; its
 * OnMenuItemClickListener is the support library's own interface.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public PopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        if (listener == null) {
            super.setOnMenuItemClickListener(null);
            return;
        }
        super.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }
}

/*
 * Stand-in for the support library's PopupMenu (android.support.v7.widget.PopupMenu), built on the
 * framework android.widget.PopupMenu.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public interface OnMenuItemClickListener {
        boolean a(MenuItem item);
    }

    public PopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    /** The menu. */
    public Menu a() {
        return getMenu();
    }

    /** A menu inflater. */
    public MenuInflater b() {
        return getMenuInflater();
    }

    /** Shows the popup. */
    public void c() {
        show();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        if (listener == null) {
            super.setOnMenuItemClickListener(null);
            return;
        }
        super.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.a(item);
            }
        });
    }
}

package photo.instadownloader.ui.view;

import android.content.Context;
import android.support.v7.view.g;
import android.support.v7.view.menu.h;
import android.support.v7.view.menu.n;
import android.support.v7.view.menu.o;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Pairs a menu with a popup anchored to a view and forwards item clicks and dismissal to the
 * listeners.
 */
public class PopupMenuWrapper implements h.a_2, o.a_2 {
    private h menuBuilder;
    private n popupHelper;
    private Context context;
    private View anchorView;

    private OnMenuItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public interface OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        public void onDismiss(PopupMenuWrapper menu);
    }

    public PopupMenuWrapper(Context context, View anchor) {
        this.context = context;
        menuBuilder = new h(context);
        menuBuilder.a(this);
        this.anchorView = anchor;
        popupHelper = new n(context, menuBuilder, anchor);
        popupHelper.a(this);
        popupHelper.a(true);
    }

    /**
     * Same as the two-argument constructor, but also passes gravity to the popup helper.
     */
    public PopupMenuWrapper(Context context, View anchor, int gravity) {
        this.context = context;
        menuBuilder = new h(context);
        menuBuilder.a(this);
        this.anchorView = anchor;
        popupHelper = new n(context, menuBuilder, anchor);
        popupHelper.a(gravity);
        popupHelper.a(this);
        popupHelper.a(true);
    }

    public MenuInflater getMenuInflater() {
        // Returns a new inflater on each call.
        return new g(context);
    }

    public Menu getMenu() {
        return menuBuilder;
    }

    public void inflateMenu(int resource) {
        getMenuInflater().inflate(resource, menuBuilder);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        popupHelper.a();
    }

    @Override
    public void a(h menu) {

    }

    @Override
    public void a(h arg0, boolean arg1) {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    @Override
    public boolean a(h arg0, MenuItem arg1) {
        // Without a listener, the click is reported as not handled.
        if (itemClickListener != null) {
            return itemClickListener.onMenuItemClick(arg1);
        }
        return false;
    }

    @Override
    public boolean a_(h subMenu) {
        // A null submenu returns false. A submenu with no visible items returns true without
        // showing anything.
        if (subMenu == null)
            return false;

        if (!subMenu.hasVisibleItems())
            return true;

        // The submenu opens as a separate popup anchored to the same view.
        n subPopup = new n(context, subMenu, anchorView);
        subPopup.a();
        return true;
    }
}

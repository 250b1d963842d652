/*
 * Shows a popup menu built on a support-library MenuBuilder, anchored to a view with icons forced
 * visible, and exposes it through listener interfaces of its own. The wrapper registers itself as
 * the menu's callback, which forwards item selections to OnMenuItemClickListener. It also
 * registers as the popup's presenter callback, which turns a menu close into an OnDismissListener
 * call. Callers fill the menu through inflateMenu or getMenu, set the listeners, then call show.
 */
package photo.instadownloader.ui.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenuWrapper implements MenuBuilder.Callback, MenuPresenter.Callback {
    private MenuBuilder menuBuilder;
    private MenuPopupHelper popupHelper;
    private Context context;
    private View anchorView;

    private OnMenuItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    /**
     * Returning true reports the click as handled; the result passes straight back to the menu.
     */
    public interface OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        public void onDismiss(PopupMenuWrapper menu);
    }

    public PopupMenuWrapper(Context context, View anchor) {
        this.context = context;
        menuBuilder = new MenuBuilder(context);
        menuBuilder.setCallback(this);
        this.anchorView = anchor;
        popupHelper = new MenuPopupHelper(context, menuBuilder, anchor);
        popupHelper.setPresenterCallback(this);
        popupHelper.setForceShowIcon(true);
    }

    /**
     * Same as the two-argument constructor, plus the gravity the popup uses to align with the
     * anchor.
     */
    public PopupMenuWrapper(Context context, View anchor, int gravity) {
        this.context = context;
        menuBuilder = new MenuBuilder(context);
        menuBuilder.setCallback(this);
        this.anchorView = anchor;
        popupHelper = new MenuPopupHelper(context, menuBuilder, anchor);
        popupHelper.setGravity(gravity);
        popupHelper.setPresenterCallback(this);
        popupHelper.setForceShowIcon(true);
    }

    /**
     * Returns a new inflater on every call. inflateMenu adds the resource's items to the existing
     * menu, so inflating twice appends the items again.
     */
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(context);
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
        popupHelper.show();
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    /**
     * Called through the presenter callback when the popup's menu closes, and passes this wrapper
     * to the listener.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    /**
     * Without a listener, the selection is reported as not handled.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (itemClickListener != null) {
            return itemClickListener.onMenuItemClick(item);
        }
        return false;
    }

    /**
     * A null submenu is refused. A submenu without visible items is reported as handled, but
     * nothing opens. Otherwise a new popup for it is shown at the same anchor, without this
     * wrapper's callbacks or forced icons.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (subMenu == null)
            return false;

        if (!subMenu.hasVisibleItems())
            return true;

        MenuPopupHelper subPopup = new MenuPopupHelper(context, subMenu, anchorView);
        subPopup.show();
        return true;
    }
}

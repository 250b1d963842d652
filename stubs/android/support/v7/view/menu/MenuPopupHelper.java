/*
 * Stand-in for the support library's MenuPopupHelper (android.support.v7.view.menu
 * .MenuPopupHelper), built on the framework android.widget.PopupMenu: show() shows a framework popup
 * at the anchor holding copies of the MenuBuilder's items (ids, titles, icons and
 * checkable/checked/visible/enabled state). The item the user picks reaches the MenuBuilder's
 * callback as the matching item of the MenuBuilder; dismissal reaches the MenuPresenter.Callback.
 */
package android.support.v7.view.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;

public class MenuPopupHelper {
    private final Context context;
    private final MenuBuilder menu;
    private final View anchor;
    private int gravity = Gravity.NO_GRAVITY;
    private boolean forceShowIcon;
    private MenuPresenter.Callback callback;
    private PopupMenu popup;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchor) {
        this.context = context;
        this.menu = menu;
        this.anchor = anchor;
    }

    /** Gravity of the popup relative to the anchor. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Callback told when the popup closes. */
    public void setPresenterCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
    }

    /** Whether icons are shown. */
    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    /** Shows the popup. */
    public void show() {
        final Map<MenuItem, MenuItem> sources = new IdentityHashMap<>();
        PopupMenu shown = new PopupMenu(context, anchor, gravity);
        copyItems(menu, shown.getMenu(), sources);
        shown.setForceShowIcon(forceShowIcon);
        shown.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MenuItem source = sources.get(item);
                return source != null && menu.dispatchItemSelected(source);
            }
        });
        shown.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu dismissed) {
                if (popup == dismissed) {
                    popup = null;
                }
                if (callback != null) {
                    callback.onCloseMenu(menu, true);
                }
            }
        });
        popup = shown;
        shown.show();
    }

    private static void copyItems(Menu from, Menu to, Map<MenuItem, MenuItem> sources) {
        for (int i = 0; i < from.size(); i++) {
            MenuItem source = from.getItem(i);
            MenuItem copy;
            if (source.hasSubMenu()) {
                SubMenu sub = to.addSubMenu(source.getGroupId(), source.getItemId(), source.getOrder(), source.getTitle());
                copy = sub.getItem();
                copyItems(source.getSubMenu(), sub, sources);
            } else {
                copy = to.add(source.getGroupId(), source.getItemId(), source.getOrder(), source.getTitle());
            }
            copy.setTitleCondensed(source.getTitleCondensed());
            copy.setIcon(source.getIcon());
            copy.setCheckable(source.isCheckable());
            copy.setChecked(source.isChecked());
            // Marked single-choice only after its state is set: checking a single-choice item
            // unchecks the rest of its group, whatever value is passed.
            if (isExclusiveCheckable(source)) {
                setExclusiveCheckable(copy);
            }
            copy.setVisible(source.isVisible());
            copy.setEnabled(source.isEnabled());
            sources.put(copy, source);
        }
    }

    // Radio-style (single choice) groups are a property of the framework's menu items that
    // MenuItem does not expose; carry it over when the item class offers it.
    private static boolean isExclusiveCheckable(MenuItem item) {
        try {
            Method m = item.getClass().getMethod("isExclusiveCheckable");
            return Boolean.TRUE.equals(m.invoke(item));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private static void setExclusiveCheckable(MenuItem item) {
        try {
            item.getClass().getMethod("setExclusiveCheckable", boolean.class).invoke(item, true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Left as a plain checkable item.
        }
    }
}

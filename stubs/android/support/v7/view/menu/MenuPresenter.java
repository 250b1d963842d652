/*
 * Stand-in for the support library's MenuPresenter (android.support.v7.view.menu.MenuPresenter);
 * only its Callback is used.
 */
package android.support.v7.view.menu;

public interface MenuPresenter {

    interface Callback {
        /** The menu closed. */
        void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

        /** A submenu opened; true when handled. */
        boolean onOpenSubMenu(MenuBuilder subMenu);
    }
}

/*
 * Stand-in for the support library's menu presenter (android.support.v7.view.menu.o); only its
 * callback a_2 is used.
 */
package android.support.v7.view.menu;

public interface o {

    interface a_2 {
        /** The menu closed. */
        void a(h menu, boolean allMenusAreClosing);

        /** A submenu opened; true when handled. */
        boolean a_(h subMenu);
    }
}

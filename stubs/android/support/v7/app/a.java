/*
 * Stand-in for the support library's action bar (android.support.v7.app.a), wrapping the framework
 * android.app.ActionBar. Does nothing when the activity has no framework action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Sets the title. */
    public void a(CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}

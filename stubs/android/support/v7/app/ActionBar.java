/*
 * Stand-in for the support library's action bar (android.support.v7.app.ActionBar), wrapping the
 * framework android.app.ActionBar. Does nothing when the activity has no framework action bar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Sets the title. */
    public void setTitle(CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}

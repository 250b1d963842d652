/*
 * Stand-in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity),
 * built on android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** The support action bar, handing on to the framework action bar (which may be absent). */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}

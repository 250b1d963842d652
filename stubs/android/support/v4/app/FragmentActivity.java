/*
 * Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity).
 * Glide 3's Glide.with overloads name it, so it must exist for calls to Glide.with(Activity) to
 * compile; nothing here extends it, so Glide never takes its support-library path at run time.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

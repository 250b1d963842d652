// Stand-in for the device's answer to the back key (Activity.onBackPressed and the system behind
// it): Robolectric's ShadowActivity turns it into a plain finish(), and under Robolectric the
// system never answers the framework's own back request. On a device the action bar and the
// fragment back stack take the back press first; what nothing takes finishes the activity.
package host;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Register with @Config(shadows = {HostContextImpl.class, HostActivity.class}). */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        ActionBar bar = activity.getActionBar();
        if (bar != null && bar.collapseActionView()) return;
        FragmentManager fragments = activity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) return;
        // Android 12+ only moves a launcher's root task to the back; this host has no background,
        // so it finishes the activity as Android always did for the others.
        activity.finishAfterTransition();
    }
}

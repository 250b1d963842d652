// Stand-in for the device's VideoView: Robolectric's ShadowVideoView fakes the view (start() only
// records a state; nothing prepares, plays or ends). This shadow leaves VideoView its own code, so
// it plays on a MediaPlayer once Device gives it a surface, as on a device.
package host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Register with @Config(shadows = {..., HostVideoView.class}). */
@Implements(VideoView.class)
public class HostVideoView extends ShadowSurfaceView {
}

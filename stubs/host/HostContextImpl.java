// Stand-in for the system's service binding (ActivityManager's bindService): under Robolectric a
// bound service's own binder reaches the connection, as on a device. Robolectric's default hands
// over a null binder.
package host;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.concurrent.Executor;

/** Register with @Config(shadows = HostContextImpl.class); the services run in {@link Device}. */
@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl {
    @RealObject private Context realContext;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        validateServiceIntent(intent);
        return Device.bind(realContext, intent, connection, null);
    }

    @Implementation(minSdk = 29)
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        validateServiceIntent(intent);
        return Device.bind(realContext, intent, connection, executor);
    }

    @Implementation(minSdk = 34)
    protected boolean bindService(Intent intent, ServiceConnection connection, Context.BindServiceFlags flags) {
        validateServiceIntent(intent);
        return Device.bind(realContext, intent, connection, null);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Device.unbind(connection);
    }
}

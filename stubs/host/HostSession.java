// Stand-in for a device session: Robolectric hosts the app while the steps in the system property
// "host.steps" (one a line) are played on it by Device.
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {HostContextImpl.class, HostActivity.class, HostVideoView.class})
public class HostSession {
    @Test
    public void run() {
        if (System.getProperty("host.log") != null) ShadowLog.stream = System.err;
        Device device = new Device();
        System.out.println("> start");
        System.out.println(device.start());
        for (String step : System.getProperty("host.steps", "").split("\n")) {
            if (step.isBlank()) continue;
            System.out.println("> " + step.trim());
            try {
                System.out.println(device.step(step));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                if (!(e instanceof IllegalArgumentException)) e.printStackTrace(System.out);
            }
            System.out.flush();
        }
    }
}

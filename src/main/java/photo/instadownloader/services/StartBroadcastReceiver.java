/*
 * On boot completion, starts StickeyDownloadService unless the "runAlways" flag in the "Options"
 * preferences is false; every other action is ignored.
 */
package photo.instadownloader.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class StartBroadcastReceiver extends BroadcastReceiver {
    public StartBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartBroadcastReceiver", "onReceive: ");
        SharedPreferences mPreferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // A missing preference counts as true, so the service starts on boot until the user
            // turns the option off.
            boolean isAlwaysRunning = mPreferences.getBoolean("runAlways",true);
            if (isAlwaysRunning) {
                Intent serviceIntent = new Intent(context, StickeyDownloadService.class);
                context.startService(serviceIntent);
            }
        }

    }
}

/*
 * Handles a broadcast carrying BatteryManager level and scale extras just once, since it
 * unregisters itself on delivery, and passes the battery percentage to SystemEvents, logging any
 * failure instead of throwing.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Reports the current battery level in percent, or -1 if it is unknown
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.unregisterReceiver(this);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Example: level 45 on scale 50 gives 45 * 100 / 50 = 90. A missing extra (-1) or a
            // zero scale sends -1 and never divides by zero.
            SystemEvents.sendBatteryLevel(level >= 0 && scale > 0 ? level * 100 / scale : -1);
        } catch (Throwable th) {
            UserXLog.debugException("BatteryReceiver", th);
        }
    }
}

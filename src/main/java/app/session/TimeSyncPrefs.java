/*
 * Long-valued key-value store for time synchronization data, backed by the private
 * SharedPreferences file userx.timesync. Writes use apply, so they update memory at once and reach
 * disk in the background.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeSyncPrefs implements KeyValueStore {
   public SharedPreferences prefs;

   public TimeSyncPrefs(Context context) {
      this.prefs = context.getSharedPreferences("userx.timesync", Context.MODE_PRIVATE);
   }

   @Override
   public long get(String key, long defaultValue) {
      return this.prefs.getLong(key, defaultValue);
   }

   @Override
   public void put(String key, long value) {
      this.prefs.edit().putLong(key, value).apply();
   }

   public final void remove(String key) {
      this.prefs.edit().remove(key).apply();
   }

   /**
    * Removes only the three cached time keys; any other key in the file stays.
    */
   @Override
   public void clear() {
      this.remove("cached_boot_time");
      this.remove("cached_device_uptime");
      this.remove("cached_sntp_time");
   }
}

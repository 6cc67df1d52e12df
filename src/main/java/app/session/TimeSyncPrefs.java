package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeSyncPrefs implements KeyValueStore {
   public SharedPreferences prefs;

   public TimeSyncPrefs(Context context) {
      // Mode 0 is Context.MODE_PRIVATE.
      this.prefs = context.getSharedPreferences("userx.timesync", 0);
   }

   @Override
   public long get(String key, long defaultValue) {
      return this.prefs.getLong(key, defaultValue);
   }

   @Override
   public void put(String key, long value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      // apply() writes to disk asynchronously, but get sees the new value at once.
      editor.putLong(key, value).apply();
   }

   public final void remove2(String key) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.remove(key).apply();
   }

   @Override
   public void clear() {
      this.remove2("cached_boot_time");
      this.remove2("cached_device_uptime");
      this.remove2("cached_sntp_time");
   }
}

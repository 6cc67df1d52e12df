package app.session;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clocks: the device's own, and the server-synced one that RequestBuilder caches in TimeSyncPrefs.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The tick clock of gestures, screens and captures; the same as getCurrentTime so that every
     * stream event uses one clock.
     */
    public static long now() {
        return getCurrentTime();
    }

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Device wall clock, for RTC alarms and the account-block period.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Server time from the last SNTP sync plus the uptime since then, or the system time when no
     * sync is cached or the device rebooted since (the boot time moved).
     */
    public static long getCurrentTime() {
        KeyValueStore cache = RequestBuilder.cache;
        if (cache != null) {
            long sntpTime = cache.get("cached_sntp_time", 0L);
            long uptime = SystemClock.elapsedRealtime();
            long bootTime = getSystemTime() - uptime;
            if (sntpTime != 0L && Math.abs(bootTime - cache.get("cached_boot_time", 0L)) < 1000L) {
                return sntpTime + (uptime - cache.get("cached_device_uptime", 0L));
            }
        }
        return getSystemTime();
    }

    /**
     * Server time minus system time; for example, a server 250 ms ahead gives 250.
     */
    public static long getTimeOffset() {
        return getCurrentTime() - getSystemTime();
    }

    public static long getTimestamp() {
        return getCurrentTime();
    }

    /**
     * Nothing is held in memory: getCurrentTime reads the sync cache on every call.
     */
    public static void reset() {
    }

    /**
     * The synced date and time drawn on screenshots, e.g. "2024-05-01 12:30:45.123".
     */
    public static String getWatermarkText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(getCurrentTime()));
    }
}

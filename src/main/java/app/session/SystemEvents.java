/*
 * Turns system-level happenings (hardware key presses, battery level, network type, low-memory
 * trims, screenshots, skipped screen captures, and manual recording and video start and stop) into
 * named system events pushed through StreamingService. Several senders first look up the current
 * activity and drop the event when none is found, while the manual recording, manual video, key
 * and trim senders push without that check. Two static atomics hold state shared across calls: the
 * time of the last back press, which onSystemKey writes and onHomePressed reads, and a flag that
 * limits the capture-skipped event to one send.
 */
package app.session;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.server.model.request.NetworkType;

public class SystemEvents {
    /**
     * Wall-clock milliseconds of the latest BACK key-up; it starts at 0, so a home press before
     * any back press is never suppressed.
     */
    public static final AtomicLong lastBackPressTime = new AtomicLong(0);
    /**
     * Set once the SKIP_SCREEN_CAPTURE event has been pushed; nothing in this class clears it, so
     * that event goes out at most once per process.
     */
    public static final AtomicBoolean skipCaptureSent = new AtomicBoolean(false);

    public static void onHomePressed() {
        if (UserX.isSystemKeyTrackingEnabled()) {
            // A home press within 1000 ms of a back press is not logged: back at t=5000 and home
            // at t=5600 gives 600, which is not above 1000.
            if (System.currentTimeMillis() - lastBackPressTime.get() > 1000) {
                UserXLog.debugInfoTagged("SystemEventsService", "onHomePressed");
            }
        }
    }

    public static void sendBatteryLevel(int batteryLevel) {
        final Activity topActivity = ActivityService.findCurrentActivity();
        if (topActivity != null) {

            final Map<String, String> values = new HashMap<>();

            values.put("level", String.valueOf(batteryLevel));
            // Charging state is not determined here, so it is always reported as UNKNOWN next to
            // the level.
            values.put("state", "UNKNOWN");

            StreamingService.pushSystemEventWithMap("BATTERY_STATUS", values);
        }
    }

    public static void onSystemKey(KeyEvent event) {
        if (UserX.isSystemKeyTrackingEnabled()) {
            // Only key-up is handled, so one physical press yields one event rather than a down
            // and up pair.
            if ((event.getAction() == KeyEvent.ACTION_UP)) {
                String value = null;
                if (UserX.isSystemKeyTrackingEnabled()
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    UserXLog.debugInfoTagged("SystemEventsService",
                            "onSystemKeyClicked: KEYCODE_BACK");
                    value = "BACK";
                    // Recording the time lets onHomePressed ignore a home press that closely
                    // follows this back press.
                    lastBackPressTime.set(System.currentTimeMillis());
                } else if (UserX.isSystemKeyTrackingEnabled()
                        && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                    UserXLog.debugInfoTagged("SystemEventsService",
                            "onSystemKeyClicked: KEYCODE_VOLUME_UP");
                    value = "VOLUME_UP";
                } else if (UserX.isSystemKeyTrackingEnabled()
                        && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    UserXLog.debugInfoTagged("SystemEventsService",
                            "onSystemKeyClicked: KEYCODE_VOLUME_DOWN");
                    value = "VOLUME_DOWN";
                }
                // Any key other than BACK, VOLUME_UP or VOLUME_DOWN leaves value null, and nothing
                // is pushed.
                if (value != null) {
                    StreamingService.pushSystemEventEntry("KEY_PRESSED",
                            "key",
                            value);
                }
            }
        }
    }

    public static void sendNetworkType(NetworkType networkType) {
        final Activity topActivity = ActivityService.findCurrentActivity();
        if (topActivity != null) {
            StreamingService.pushSystemEventEntry(
                    "USERX_NETWORK_TYPE",
                    "value",
                    networkType.getValue());
        }
    }

    public static void startManualRecording() {
        StreamingService.pushSystemEventEntry(
                "MANUAL_SESSION_RECORDING",
                "action",
                "START");
    }

    /**
     * Returns true only when the event was pushed, which needs StreamingService to already count
     * at least one event; with a count of 0 the trim level is dropped and false comes back.
     */
    public static boolean sendTrimMemory(int level) {
        if (StreamingService.getEventCount() > 0) {
            StreamingService.pushSystemEventEntry("ON_TRIM_MEMORY",
                    "level",
                    String.valueOf(level));
            return true;
        }
        return false;
    }

    public static void stopManualRecording() {
        StreamingService.pushSystemEventEntry(
                "MANUAL_SESSION_RECORDING",
                "action",
                "STOP");
    }

    public static void sendScreenCaptureSkipped() {
        //Sent only once
        if (!skipCaptureSent.get()) {
            final Activity topActivity =
                    ActivityService.findCurrentActivity();
            // The flag is set only when an activity exists, so a call made with no current
            // activity does not use up the single send.
            if (topActivity != null) {
                skipCaptureSent.set(true);
                StreamingService.pushSystemEventEntry(
                        "SKIP_SCREEN_CAPTURE",
                        "clause",
                        "NOT_ENOUGH_SPACE");
            }
        }
    }

    public static void onScreenShot() {
        UserXLog.debugInfoTagged(
                "SystemEventsService", "onScreenShotTaken");
        final Activity topActivity = ActivityService.findCurrentActivity();

        // The log line is written on every call, but the event is pushed only when a current
        // activity is found.
        if (topActivity != null) {
            StreamingService.pushSystemEventNamed(
                    "SCREENSHOT_TAKEN");
        }
    }

    public static void startManualVideo() {
        StreamingService.pushSystemEventEntry(
                "MANUAL_VIDEO_RECORDING",
                "action",
                "START");
    }

    public static void stopManualVideo() {
        StreamingService.pushSystemEventEntry(
                "MANUAL_VIDEO_RECORDING",
                "action",
                "STOP");
    }
}

/*
 * Thin wrappers over android.util.Log. The debug methods log only when debugEnabled is set, under
 * UserX or UserX:tag. errorWithTag, errorWithThrowable, info and error always log, the first two
 * using the caller's tag unprefixed.
 */
package app.session;

import android.util.Log;

public class UserXLog {
    private final static String PREFIX = "UserX";
    /**
     * Read once when the class loads; later changes to the stored debug flag are not seen.
     */
    public final static boolean debugEnabled = PreferencesStore.isDebug();

    public static void debugInfo(String message) {
        if (debugEnabled)
            Log.i(PREFIX, message);
    }

    public static void debugMessage(String tag, String message) {
        if (debugEnabled)
            Log.i(PREFIX + ":" + tag, message);
    }

    public static void debugInfoTagged(String tag, String message) {
        if (debugEnabled)
            Log.i(PREFIX + ":" + tag, message);
    }

    public static void debugWarning(String tag, String message) {
        if (debugEnabled)
            Log.w(PREFIX + ":" + tag, message);
    }

    public static void debugError(String tag, String message) {
        if (debugEnabled)
            Log.e(PREFIX + ":" + tag, message);
    }

    public static void debugErrorWithThrowable(String tag, String message, Throwable t) {
        if (debugEnabled)
            Log.e(PREFIX + ":" + tag, message, t);
    }

    public static void errorWithTag(String tag, String error) {
        Log.e(tag, error);
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void info(String message) {
        Log.i(PREFIX, message);
    }

    public static void error(String error) {
        Log.e(PREFIX, error);
    }

    public static void debugException(String tag, Throwable t) {
        if (debugEnabled)
            Log.e(PREFIX + ":" + tag, "", t);
    }
}

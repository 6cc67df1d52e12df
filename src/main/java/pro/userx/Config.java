package pro.userx;

import android.content.Context;

/**
 * Static SDK settings. The server URL and the time server are set by the host app; both are null
 * until then. The feature flags are build-time constants.
 */
public class Config {
    private static Context appContext;
    private static String serverUrl;
    private static String timeServerHost;

    public static void init(Context context) {
        appContext = context;
    }

    /**
     * Base URL of the backend, ending in "/", for example http://127.0.0.1:8080/.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * SNTP server as "host" (port 123) or "host:port".
     */
    public static void setTimeServerHost(String host) {
        timeServerHost = host;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getBaseUrl() {
        return serverUrl;
    }

    public static String getTimeServerHost() {
        return timeServerHost;
    }

    public static String getAppPackage() {
        return appContext.getPackageName();
    }

    public static String getAppPackageName() {
        return appContext.getPackageName();
    }

    public static String getStorageDir() {
        return appContext.getFilesDir() + "/userx";
    }

    public static float getDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    /**
     * When true, every initialization copies the two defaults below into the preferences, until
     * the server configs replace them.
     */
    public static boolean isFeaturesAllowed() {
        return true;
    }

    public static boolean isVideoRecordAllowed() {
        return true;
    }

    public static boolean isManualVideoRecordAllowed() {
        return false;
    }

    /**
     * When true, a new app version code turns recording back on until the server configs arrive.
     */
    public static boolean isVersionResetEnabled() {
        return true;
    }

    public static boolean isManualVideoRecordForced() {
        return false;
    }

    public static boolean isManualVideoRecordEnabledByDefault() {
        return false;
    }

    public static boolean isSaveVideoAllowedByDefault() {
        return true;
    }
}

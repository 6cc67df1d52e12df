/*
 * Static helpers that read device, app and display facts from Android services and settings.
 * Several of them catch failures and return 0, null or a fallback instead. Ids come either from
 * the secure settings or from random UUIDs, one of which is kept in the preferences as a stable
 * device id. getDisplaySize tries three sources in turn, so it never returns null.
 */
package app.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import pro.userx.server.model.request.ScreenOrientation;

/**
 * Device, app and display facts, ids, and small null-safe helpers.
 */
public class DeviceUtils {
    /**
     * A key is refused when it is longer than 128 characters or contains whitespace. Null and
     * empty keys pass here, so the caller reports them as empty.
     */
    public static boolean isValidApiKey(String apiKey) {
        // isEmpty short-circuits for null and "", so matches never sees null. Otherwise 1 to 128
        // non-whitespace characters pass, e.g. "a b" fails on the space and 129 characters fail on
        // length.
        return TextUtils.isEmpty(apiKey) || apiKey.matches("\\S{1,128}");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The id stored in the preferences; a new one is generated and stored on first use.
     */
    public static String getDeviceIdV2() {
        String id = PreferencesStore.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = generateId();
            // Stored at once, so later calls return this same id.
            PreferencesStore.setDeviceId(id);
        }
        return id;
    }

    public static String generateId() {
        // UUID.toString gives the 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static String generateReportId() {
        // A fresh id on every call, in the same format as the ids above.
        return generateId();
    }

    /**
     * The app's version code, or 0 if it cannot be read.
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read; earlier versions only have the int field,
            // which is widened here.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("DeviceUtils", "Unable to get version code!", e);
            // Any failure, such as the package not being found, is logged and yields 0.
            return 0;
        }
    }

    public static long getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("DeviceUtils", "Unable to get version name!", e);
            // Callers get null on failure and must allow for it.
            return null;
        }
    }

    public static String getOsName() {
        return "ANDROID";
    }

    /**
     * "TABLET" when the smallest screen width is at least 600 dp, else "PHONE".
     */
    public static String getDeviceType() {
        // Reads the system configuration, not the app context. For example, 411 dp gives PHONE and
        // 800 dp gives TABLET.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? "TABLET" : "PHONE";
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null ? manager.getNetworkOperatorName() : null;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // All three must hold: there is an active network, it is connected, and it is of Wi-Fi
        // type; mobile data or no network gives false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String join(List<String> items, String separator) {
        // An empty list gives an empty string.
        return TextUtils.join(separator, items);
    }

    /**
     * Milliseconds since this process started.
     */
    public static long getElapsedTime(Context context) {
        // Both values are on the elapsedRealtime clock, so the difference is the milliseconds
        // since the process started.
        return SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
    }

    /**
     * The real size of the default display, or null if it cannot be read.
     */
    public static DisplaySize loadDisplaySize(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            return toDisplaySize(metrics);
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("DeviceUtils", "Unable to load display size!", e);
            return null;
        }
    }

    /**
     * The cached display size, else a fresh one, else the system metrics; never null.
     */
    public static DisplaySize getDisplaySize(Context context) {
        DisplaySize size = DeviceScreenObserverService.getDisplaySize();
        if (size == null) {
            size = loadDisplaySize(context);
        }
        // The order is the cached size from DeviceScreenObserverService, then a fresh read, then
        // the system display metrics.
        return size != null ? size : toDisplaySize(Resources.getSystem().getDisplayMetrics());
    }

    private static DisplaySize toDisplaySize(DisplayMetrics metrics) {
        // Argument order is width, height, densityDpi, xdpi, ydpi.
        return new DisplaySize(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, metrics.xdpi, metrics.ydpi);
    }

    public static ScreenOrientation getScreenOrientation(Context context) {
        // Anything other than landscape, including an undefined orientation, maps to PORTRAIT.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT;
    }

    public static float dpToPx(Context context, float dp) {
        // The result is dp times the display density, e.g. 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Works like the two methods below: equal when both are null or both hold the same text, and
     * false when only one is null.
     */
    public static boolean isSameName(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsSafe(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return Objects.equals(a, b);
    }
}

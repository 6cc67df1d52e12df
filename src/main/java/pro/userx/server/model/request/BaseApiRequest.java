/*
 * Captures app, device, display and user details once, in the constructor, into final fields that
 * plain getters expose, so a request reflects the moment it was built and never updates. Values
 * come from the Context's resources and package manager, android.os.Build, file checks,
 * PreferencesStore, DeviceUtils and AnalyticsHelper. Subclasses call super(context) first and then
 * add their own fields.
 */
package pro.userx.server.model.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

import app.session.AnalyticsHelper;
import app.session.DeviceUtils;
import app.session.PreferencesStore;

/**
 * The app, device and user fields common to the API requests (ApiJsonMapper.toJson), taken when
 * the request is made.
 */
public class BaseApiRequest {
    private final String apiKey;
    private final String appPackage;
    private final int apiVersion;
    private final boolean root;
    private final String deviceId;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String appVersion;
    private final String androidSecurityPath;
    private final String osVersion;
    private final String osName;
    private final int screenWidth;
    private final int screenHeight;
    private final boolean tablet;
    private final int screenWidthDp;
    private final int screenHeightDp;
    private final int sdkVersionCode;
    private final String gaid;
    private final String userId;
    private final boolean manualMode;
    private final String deviceIdV2;

    /**
     * Reads the display metrics and configuration once and reuses them for all size fields below,
     * so a rotation or configuration change after construction is not reflected in this object.
     */
    public BaseApiRequest(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        apiKey = PreferencesStore.getApiKey();
        appPackage = context.getPackageName();
        apiVersion = Build.VERSION.SDK_INT;
        // True when any of the three listed su paths exists; the checks short-circuit and stop at
        // the first file found.
        root = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() || new File("/sbin/su").exists();
        deviceId = DeviceUtils.getDeviceId(context);
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        appVersion = getVersionName(context);
        androidSecurityPath = Build.VERSION.SECURITY_PATCH;
        osVersion = Build.VERSION.RELEASE;
        osName = "ANDROID";
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // A smallest width of 600dp or more marks a tablet, so 411 gives false and 800 gives true;
        // the smallest width does not change with rotation.
        tablet = configuration.smallestScreenWidthDp >= 600;
        // Pixels divided by density, rounded to the nearest integer: 1080 px at density 2.625 is
        // 411.43, stored as 411. The height uses the same rule.
        screenWidthDp = Math.round(metrics.widthPixels / metrics.density);
        screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
        // Fixed in this constructor; it is not read from the build or the context.
        sdkVersionCode = 258;
        gaid = AnalyticsHelper.getGoogleAid(context);
        userId = PreferencesStore.getUserId();
        manualMode = PreferencesStore.isLastInitInManualMode();
        deviceIdV2 = DeviceUtils.getDeviceIdV2();
    }

    /**
     * Returns the versionName of the app's own package, or null when the package manager cannot
     * find it, so appVersion can be null.
     */
    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public boolean isRoot() {
        return root;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAndroidSecurityPath() {
        return androidSecurityPath;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsName() {
        return osName;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isTablet() {
        return tablet;
    }

    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    public int getScreenHeightDp() {
        return screenHeightDp;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getGaid() {
        return gaid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isManualMode() {
        return manualMode;
    }

    public String getDeviceIdV2() {
        return deviceIdV2;
    }
}

/*
 * Holds thirteen configs values in final fields that are set once in the constructor and read
 * through plain getters. It has no defaults, validation or derived values, so every value is
 * exactly what the builder passed in.
 */
package pro.userx.server.model.response;

/**
 * The data of the configs answer, stored by the configs task into the preferences.
 */
public class ClientConfigsResponse {
    private final boolean allowSaveVideo;
    /**
     * The constructor does not check this value, so it can be null; SendingMethod.parse gives ANY
     * for null or unknown names.
     */
    private final SendingMethod sendingMethod;
    /**
     * Stored as given, with no range check, so zero or a negative value passes through unchanged.
     */
    private final int fps;
    private final boolean crashlyticsEnabled;
    private final boolean googleAnalyticsEnabled;
    private final boolean needToUploadAppIcon;
    private final boolean allowRecordSession;
    private final boolean manualVideoRecordEnabled;
    private final boolean debug;
    private final boolean screensCompareDisabled;
    private final boolean blocked;
    /**
     * Stored as given, with no unit conversion; it is separate from the blocked flag and is not
     * checked against it.
     */
    private final long blockingDuration;
    private final boolean allowTriggerMode;

    /**
     * Arguments are positional and follow the field order. Most are boolean, so swapping two
     * adjacent ones still compiles but stores the wrong flags.
     */
    public ClientConfigsResponse(boolean allowSaveVideo, SendingMethod sendingMethod, int fps, boolean crashlyticsEnabled, boolean googleAnalyticsEnabled, boolean needToUploadAppIcon, boolean allowRecordSession, boolean manualVideoRecordEnabled, boolean debug, boolean screensCompareDisabled, boolean blocked, long blockingDuration, boolean allowTriggerMode) {
        this.allowSaveVideo = allowSaveVideo;
        this.sendingMethod = sendingMethod;
        this.fps = fps;
        this.crashlyticsEnabled = crashlyticsEnabled;
        this.googleAnalyticsEnabled = googleAnalyticsEnabled;
        this.needToUploadAppIcon = needToUploadAppIcon;
        this.allowRecordSession = allowRecordSession;
        this.manualVideoRecordEnabled = manualVideoRecordEnabled;
        this.debug = debug;
        this.screensCompareDisabled = screensCompareDisabled;
        this.blocked = blocked;
        this.blockingDuration = blockingDuration;
        this.allowTriggerMode = allowTriggerMode;
    }

    public boolean isAllowSaveVideo() {
        return allowSaveVideo;
    }

    public SendingMethod getSendingMethod() {
        return sendingMethod;
    }

    public int getFps() {
        return fps;
    }

    public boolean isCrashlyticsEnabled() {
        return crashlyticsEnabled;
    }

    public boolean isGoogleAnalyticsEnabled() {
        return googleAnalyticsEnabled;
    }

    public boolean isNeedToUploadAppIcon() {
        return needToUploadAppIcon;
    }

    public boolean isAllowRecordSession() {
        return allowRecordSession;
    }

    public boolean isManualVideoRecordEnabled() {
        return manualVideoRecordEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isScreensCompareDisabled() {
        return screensCompareDisabled;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public long getBlockingDuration() {
        return blockingDuration;
    }

    public boolean isAllowTriggerMode() {
        return allowTriggerMode;
    }
}

/*
 * Wraps the private "userx" SharedPreferences as a process-wide singleton, with static typed
 * getters and setters and one key per setting. getInstance must have created the instance with a
 * non-null context before any other static method runs, because they dereference instance
 * directly; only isDebug checks for null. Writes use apply, so they are visible in memory at once
 * and reach disk asynchronously. Getters supply defaults for missing keys, some taken from Config,
 * and a few replace unusable stored values.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pro.userx.Config;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.SendingMethod;
import pro.userx.server.model.response.VideoQuality;

public class PreferencesStore {
  private SharedPreferences prefs;

  /**
   * Set once by getInstance; stays null while getInstance has only been given null contexts.
   */
  private static PreferencesStore instance;

  private PreferencesStore(Context context) {
    prefs = context.getSharedPreferences("userx", Context.MODE_PRIVATE);
  }

  /**
   * A missing key or a stored value of zero or less gives 3, since setFps stores any int; for
   * example, 0 reads as 3 and 5 reads as 5.
   */
  static int getFps() {
    int result = instance.prefs.getInt("FPS", 3);

    return result > 0 ? result : 3;
  }

  static void setFps(int fps) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putInt("FPS", fps);
    editor.apply();
  }

  static boolean isTriggerModeAllowed() {
    return instance.prefs.getBoolean("TRIGGER_MODE_ALLOWED", true);
  }

  static void setTriggerModeAllowed(boolean allowed) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("TRIGGER_MODE_ALLOWED", allowed);
    editor.apply();
  }

  public static boolean isLastInitInManualMode() {
    return instance.prefs.getBoolean("LAST_INIT_IN_MANUAL_MODE",false);
  }

  static void setLastInitInManualMode(boolean manualMode) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("LAST_INIT_IN_MANUAL_MODE", manualMode);
    editor.apply();
  }

  static boolean isNeedToUploadAppIcon() {
    return instance.prefs.getBoolean("NEED_TO_UPLOAD_APP_ICON", false);
  }

  static void setNeedToUploadAppIcon(boolean value) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("NEED_TO_UPLOAD_APP_ICON", value);
    editor.apply();
  }

  /**
   * Missing user and device ids read as null, while a missing API key reads as an empty string, so
   * callers must test for each kind of value.
   */
  public static String getUserId() {
    return instance.prefs.getString("USER_ID", null);
  }

  static void setUserId(String userId) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putString("USER_ID", userId);
    editor.apply();
  }

  /**
   * Unlike the other accessors, it returns false when the store has not been created yet, so it
   * can be called before getInstance.
   */
  static boolean isDebug() {
    if (instance != null) {
      if (instance.prefs != null) {
        return instance.prefs.getBoolean("DEBUG", false);
      }
    }

    return false;
  }

  static void setDebug(boolean value) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("DEBUG", value);
    editor.apply();
  }

  /**
   * Reads 0 when no version code has been stored.
   */
  static long getVersionCode() {
    return instance.prefs.getLong("VERSION_CODE", 0);
  }

  static void setVersionCode(long versionCode) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putLong("VERSION_CODE", versionCode);
    editor.apply();
  }

  static void setExternalId(String externalId) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putString("EXTERNAL_ID", externalId);
    editor.apply();
  }

  /**
   * The forced flag in Config wins over any stored value; otherwise the stored value is used, or
   * Config's default when none has been written.
   */
  static boolean isManualVideoRecordEnabled() {
    if (Config.isManualVideoRecordForced()) {
      return true;
    }

    return instance.prefs.getBoolean("MANUAL_VIDEO_RECORD_ENABLED", Config.isManualVideoRecordEnabledByDefault());
  }

  static void setManualVideoRecordEnabled(boolean manualVideoRecordEnabled) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("MANUAL_VIDEO_RECORD_ENABLED", manualVideoRecordEnabled);
    editor.apply();
  }

  static boolean isAllowSaveVideo() {
    return instance.prefs.getBoolean("ALLOW_SAVE_VIDEO", Config.isSaveVideoAllowedByDefault());
  }

  static void setAllowSaveVideo(boolean allowed) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("ALLOW_SAVE_VIDEO", allowed);
    editor.apply();
  }

  static boolean isAllowRecordSession() {
    return instance.prefs.getBoolean("ALLOW_RECORD_SESSION", true);
  }

  static void setAllowRecordSession(boolean allowRecordSession) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("ALLOW_RECORD_SESSION", allowRecordSession);
    editor.apply();
  }

  /**
   * Restores recording and video saving to allowed, using two separate apply calls.
   */
  static void enableRecordingDefaults() {
    setAllowRecordSession(true);
    setAllowSaveVideo(true);
  }

  /**
   * Generates and persists an id on the first read, or when an empty string was stored, so later
   * reads return the same value.
   */
  static String getExternalId() {
    String externalId = instance.prefs.getString("EXTERNAL_ID", "");

    if (TextUtils.isEmpty(externalId)) {
      externalId = DeviceUtils.generateId();
      setExternalId(externalId);
    }

    return externalId;
  }

  /**
   * Maps the stored int back to the enum by value; a missing key or an int that matches no
   * constant yields LOW, since setVideoQuality accepts any int.
   */
  static VideoQuality getVideoQuality() {
    int value = instance.prefs.getInt("VIDEO_QUALITY", VideoQuality.LOW.getValue());
    for (VideoQuality quality : VideoQuality.values()) {
      if (quality.getValue() == value) return quality;
    }
    return VideoQuality.LOW;
  }

  static void setVideoQuality(int videoQuality) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putInt("VIDEO_QUALITY", videoQuality);
    editor.apply();
  }

  static void setAccountInactiveStartTime(long start) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putLong("ACCOUNT_INACTIVE_START_TIME", start);
    editor.apply();
  }

  /**
   * Inactive time and inactive start time are kept under separate keys, and each reads 0 when
   * unset.
   */
  static long getAccountInactiveTime() {
    return instance.prefs.getLong("ACCOUNT_INACTIVE_TIME", 0L);
  }

  static long getAccountInactiveStartTime() {
    return instance.prefs.getLong("ACCOUNT_INACTIVE_START_TIME", 0L);
  }

  static void setAccountInactiveTime(long time) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putLong("ACCOUNT_INACTIVE_TIME", time);
    editor.apply();
  }

  static void setMaxSpaceSize(long maxSpaceSize) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putLong("MAX_SPACE_SIZE", maxSpaceSize);
    editor.apply();
  }

  static void setSendingMethod(SendingMethod method) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putString("SENDING_METHOD", method.name());
    editor.apply();
  }

  /**
   * Reads back the name written by setSendingMethod, with ANY for a missing key; a stored name
   * that matches no constant makes valueOf throw IllegalArgumentException to the caller.
   */
  static SendingMethod getSendingMethod() {
    return SendingMethod.valueOf(instance.prefs.getString("SENDING_METHOD", SendingMethod.ANY.name()));
  }

  static String getDeviceId() {
    return instance.prefs.getString("DEVICE_ID_V2", null);
  }

  static void setDeviceId(String id) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putString("DEVICE_ID_V2", id);
    editor.apply();
  }

  public static String getApiKey() {
    return instance.prefs.getString("API_KEY", "");
  }

  static void setApiKey(String apiKey) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putString("API_KEY", apiKey);
    editor.apply();
  }

  /**
   * Stores the whole map as one JSON object string, keyed by the enum constant names.
   */
  static void setThirdPartyIds(Map<ThirdPartyId, String> ids) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    Map<String, String> m = new HashMap<>();
    for (ThirdPartyId k: ids.keySet()) {
      m.put(k.name(), ids.get(k));
    }

    editor.putString("THIRD_PARTY_IDS", new JSONObject(m).toString());
    editor.apply();
  }

  /**
   * Returns a new empty HashMap when nothing is stored or when reading or parsing throws, so a
   * broken value reads as no ids.
   */
  static Map<ThirdPartyId, String> getThirdPartyIds() {
    try {
      String json = instance.prefs.getString("THIRD_PARTY_IDS", null);

      if (json == null) {
        return new HashMap<>();
      }

      return AnalyticsHelper.parseThirdPartyIds(json);
    } catch (Exception ex) {
      return new HashMap<>();
    }
  }

  /**
   * Read-modify-write of the whole JSON string: it loads all ids, adds or replaces this key, and
   * writes every id back.
   */
  static void putThirdPartyId(ThirdPartyId key, String value) {
    Map<ThirdPartyId, String> map = getThirdPartyIds();
    map.put(key, value);
    setThirdPartyIds(map);
  }

  static long getLastConfigsRequestStamp() {
    return instance.prefs.getLong("LAST_CONFIGS_REQUEST_STAMP", 0L);
  }

  static void setLastConfigsRequestStamp(long stamp) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putLong("LAST_CONFIGS_REQUEST_STAMP", stamp);
    editor.apply();
  }

  static void setScreensCompareDisabled(boolean value) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("SCREENS_COMPARE_DISABLED", value);
    editor.apply();
  }

  static void setCrashlyticsEnabled(boolean value) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("CRASHLYTICS_ENABLED", value);
    editor.apply();
  }

  static void setGaEnabled(boolean value) {
    SharedPreferences.Editor editor = instance.prefs.edit();
    editor.putBoolean("GA_ENABLED", value);
    editor.apply();
  }

  /**
   * Creates the store on the first call that has a non-null context. Later calls ignore their
   * context and return the same instance, and calls before creation with a null context return
   * null.
   */
  static PreferencesStore getInstance(Context context) {
    if (instance == null) {
      if (context != null) {
        instance = new PreferencesStore(context);
      }
    }

    return instance;
  }
}

package app.session;

import pro.userx.server.model.response.VideoQuality;

/**
 * Settings shared through getInstance. The session id is kept in PreferencesStore, not in this
 * object.
 */
public class SdkConfig {

   public static SdkConfig instance;
   public boolean uploadEnabled = true;
   public boolean eventsEnabled = true;
   public boolean screenshotsEnabled = true;
   public boolean gestureTracking = true;
   public VideoQuality videoQuality;
   public long maxUploadBytes;
   public long lastUploadTime;
   public long frameIntervalMillis;
   public long sessionStartTime;
   public int retryCount;
   public boolean debugMode;
   public boolean fullCapture;
   public boolean redrawEnabled;
   public boolean videoEnabled;
   public boolean remoteLogging;
   public boolean scrollTracking;
   public boolean hiddenElements;
   public boolean webViewTracking;
   public boolean uploadOnWifi;

   /**
    * Created on the first call and reused after that.
    */
   public static SdkConfig getInstance() {
      if (instance == null) {
         instance = new SdkConfig();
      }

      return instance;
   }

   /**
    * Flags not set here keep their field defaults, so uploads, events, screenshots and gesture
    * tracking start enabled.
    */
   public SdkConfig() {
      this.videoQuality = VideoQuality.LOW;
      // 100 MiB: 100 * 1024 * 1024 = 104,857,600 bytes.
      this.maxUploadBytes = 100L * 1024L * 1024L;
      long cacheDuration = FragmentsService.cacheDuration;
      this.sessionStartTime = 0L;
      this.retryCount = 0;
      this.debugMode = false;
      // Starts at -1, unlike the other numeric fields, which start at 0.
      this.lastUploadTime = -1L;
      this.fullCapture = false;
      this.redrawEnabled = true;
      this.videoEnabled = true;
      this.remoteLogging = false;
      this.scrollTracking = false;
      this.hiddenElements = false;
      this.webViewTracking = false;
      this.uploadOnWifi = true;
      // Default capture interval of 150 ms.
      this.frameIntervalMillis = 150L;
   }

   public void setReserved(boolean enabled) {
   }

   public boolean isUploadEnabled() {
      return this.uploadEnabled;
   }

   public void setUploadEnabled(boolean enabled) {
      this.uploadEnabled = enabled;
   }

   public boolean isEventsEnabled() {
      return this.eventsEnabled;
   }

   public void setEventsEnabled(boolean enabled) {
      this.eventsEnabled = enabled;
   }

   public boolean isScreenshotsEnabled() {
      return this.screenshotsEnabled;
   }

   public void setScreenshotsEnabled(boolean enabled) {
      this.screenshotsEnabled = enabled;
   }

   public boolean isGestureTracking() {
      return this.gestureTracking;
   }

   public void setGestureTracking(boolean enabled) {
      this.gestureTracking = enabled;
   }

   public VideoQuality getVideoQuality() {
      return this.videoQuality;
   }

   public void setVideoQuality(VideoQuality quality) {
      this.videoQuality = quality;
   }

   public long getMaxUploadBytes() {
      return this.maxUploadBytes;
   }

   public void setMaxUploadBytes(long bytes) {
      this.maxUploadBytes = bytes;
   }

   public long getLastUploadTime() {
      return this.lastUploadTime;
   }

   public void setLastUploadTime(long time) {
      this.lastUploadTime = time;
   }

   public boolean isFullCapture() {
      return this.fullCapture;
   }

   public void setFullCapture(boolean enabled) {
      this.fullCapture = enabled;
   }

   public boolean isVideoEnabled() {
      return this.videoEnabled;
   }

   public void setVideoEnabled(boolean enabled) {
      this.videoEnabled = enabled;
   }

   public boolean isRedrawEnabled() {
      return this.redrawEnabled;
   }

   public void setRedrawEnabled(boolean enabled) {
      this.redrawEnabled = enabled;
   }

   public boolean isRemoteLogging() {
      return this.remoteLogging;
   }

   public void setRemoteLogging(boolean enabled) {
      this.remoteLogging = enabled;
   }

   public boolean isScrollTracking() {
      return this.scrollTracking;
   }

   public void setScrollTracking(boolean enabled) {
      this.scrollTracking = enabled;
   }

   public boolean isHiddenElements() {
      return this.hiddenElements;
   }

   public void setHiddenElements(boolean enabled) {
      this.hiddenElements = enabled;
   }

   public boolean isWebViewTracking() {
      return this.webViewTracking;
   }

   public void setWebViewTracking(boolean enabled) {
      this.webViewTracking = enabled;
   }

   public boolean isUploadOnWifi() {
      return this.uploadOnWifi;
   }

   public void setUploadOnWifi(boolean enabled) {
      this.uploadOnWifi = enabled;
   }

   public long getFrameIntervalMillis() {
      return this.frameIntervalMillis;
   }

   public void setFrameIntervalMillis(long millis) {
      this.frameIntervalMillis = millis;
   }

   public long getSessionStartTime() {
      return this.sessionStartTime;
   }

   public void setSessionStartTime(long time) {
      this.sessionStartTime = time;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public void setRetryCount(int count) {
      this.retryCount = count;
   }

   public boolean isDebugMode() {
      return this.debugMode;
   }

   public void setDebugMode(boolean enabled) {
      this.debugMode = enabled;
   }

   /**
    * Read through PreferencesStore, so it is not part of this object's state and every SdkConfig
    * sees the same value.
    */
   public String getSessionId() {
      return PreferencesStore.getUserId();
   }

   public void setSessionId(String id) {
      PreferencesStore.setUserId(id);
   }
}

/*
 * Holds recording settings as plain mutable fields behind getter and setter pairs, reached through
 * getInstance. Setters store values as given, with no range or null checks, so any bounds must be
 * enforced by whoever reads them.
 */
package app.session;

import pro.userx.server.model.response.VideoQuality;

/**
 * Settings shared through getInstance. The user id is kept in PreferencesStore, not in this
 * object.
 */
public class SdkConfig {

   /**
    * Public, so assigning it directly replaces the settings every later getInstance caller sees.
    */
   public static SdkConfig instance;
   public boolean crashTracking = true;
   public boolean keyboardMasking = true;
   public boolean delayCaptureOnTyping = true;
   public boolean captureDuringTouch = true;
   public VideoQuality videoQuality;
   public long maxSpaceSize;
   public long fps;
   public long touchCaptureDelayMillis;
   public long recordingStartDelayMillis;
   public int maskBorderSize;
   public boolean secureWindowMasking;
   public boolean watermark;
   public boolean systemKeyTracking;
   public boolean videoEnabled;
   public boolean forceViewDraw;
   public boolean keepPreviousMaskRects;
   public boolean animationTracking;
   public boolean screenCaptureDisabled;
   public boolean viewDrawFallback;

   /**
    * The first call builds the object with the constructor defaults; each later call returns that
    * same object unless instance is reassigned.
    */
   public static SdkConfig getInstance() {
      if (instance == null) {
         instance = new SdkConfig();
      }

      return instance;
   }

   /**
    * Flags not set here keep their field defaults, so crash tracking, keyboard masking, the capture
    * delay on typing and capture during touches start enabled.
    */
   public SdkConfig() {
      this.videoQuality = VideoQuality.LOW;
      // 100 MiB: 100 * 1024 * 1024 = 104,857,600 bytes.
      this.maxSpaceSize = 100L * 1024L * 1024L;
      this.recordingStartDelayMillis = 0L;
      this.maskBorderSize = 0;
      this.secureWindowMasking = false;
      this.fps = -1L;
      this.watermark = false;
      this.systemKeyTracking = true;
      this.videoEnabled = true;
      this.forceViewDraw = false;
      this.keepPreviousMaskRects = false;
      this.animationTracking = false;
      this.screenCaptureDisabled = false;
      this.viewDrawFallback = true;
      // Captures wait 150 ms after a touch by default.
      this.touchCaptureDelayMillis = 150L;
   }

   public void setReserved(boolean enabled) {
   }

   public boolean isCrashTracking() {
      return this.crashTracking;
   }

   public void setCrashTracking(boolean enabled) {
      this.crashTracking = enabled;
   }

   public boolean isKeyboardMasking() {
      return this.keyboardMasking;
   }

   public void setKeyboardMasking(boolean enabled) {
      this.keyboardMasking = enabled;
   }

   public boolean isDelayCaptureOnTyping() {
      return this.delayCaptureOnTyping;
   }

   public void setDelayCaptureOnTyping(boolean enabled) {
      this.delayCaptureOnTyping = enabled;
   }

   public boolean isCaptureDuringTouch() {
      return this.captureDuringTouch;
   }

   public void setCaptureDuringTouch(boolean enabled) {
      this.captureDuringTouch = enabled;
   }

   public VideoQuality getVideoQuality() {
      return this.videoQuality;
   }

   /**
    * null is accepted and later returned as is by getVideoQuality.
    */
   public void setVideoQuality(VideoQuality quality) {
      this.videoQuality = quality;
   }

   public long getMaxSpaceSize() {
      return this.maxSpaceSize;
   }

   /**
    * Bytes; zero or negative values are stored unchanged.
    */
   public void setMaxSpaceSize(long bytes) {
      this.maxSpaceSize = bytes;
   }

   public long getFps() {
      return this.fps;
   }

   /**
    * Stored as passed; the constructor default is -1.
    */
   public void setFps(long fps) {
      this.fps = fps;
   }

   public boolean isWatermark() {
      return this.watermark;
   }

   public void setWatermark(boolean enabled) {
      this.watermark = enabled;
   }

   public boolean isVideoEnabled() {
      return this.videoEnabled;
   }

   public void setVideoEnabled(boolean enabled) {
      this.videoEnabled = enabled;
   }

   public boolean isSystemKeyTracking() {
      return this.systemKeyTracking;
   }

   public void setSystemKeyTracking(boolean enabled) {
      this.systemKeyTracking = enabled;
   }

   public boolean isForceViewDraw() {
      return this.forceViewDraw;
   }

   public void setForceViewDraw(boolean enabled) {
      this.forceViewDraw = enabled;
   }

   public boolean isKeepPreviousMaskRects() {
      return this.keepPreviousMaskRects;
   }

   public void setKeepPreviousMaskRects(boolean enabled) {
      this.keepPreviousMaskRects = enabled;
   }

   public boolean isAnimationTracking() {
      return this.animationTracking;
   }

   public void setAnimationTracking(boolean enabled) {
      this.animationTracking = enabled;
   }

   public boolean isScreenCaptureDisabled() {
      return this.screenCaptureDisabled;
   }

   public void setScreenCaptureDisabled(boolean enabled) {
      this.screenCaptureDisabled = enabled;
   }

   public boolean isViewDrawFallback() {
      return this.viewDrawFallback;
   }

   public void setViewDrawFallback(boolean enabled) {
      this.viewDrawFallback = enabled;
   }

   public long getTouchCaptureDelayMillis() {
      return this.touchCaptureDelayMillis;
   }

   /**
    * Milliseconds; replaces the 150 ms default.
    */
   public void setTouchCaptureDelayMillis(long millis) {
      this.touchCaptureDelayMillis = millis;
   }

   public long getRecordingStartDelayMillis() {
      return this.recordingStartDelayMillis;
   }

   /**
    * Milliseconds; the constructor default is 0.
    */
   public void setRecordingStartDelayMillis(long millis) {
      this.recordingStartDelayMillis = millis;
   }

   public int getMaskBorderSize() {
      return this.maskBorderSize;
   }

   /**
    * Stored without bounds; the constructor default is 0.
    */
   public void setMaskBorderSize(int size) {
      this.maskBorderSize = size;
   }

   public boolean isSecureWindowMasking() {
      return this.secureWindowMasking;
   }

   public void setSecureWindowMasking(boolean enabled) {
      this.secureWindowMasking = enabled;
   }

   /**
    * Reads through PreferencesStore on every call rather than caching a copy here.
    */
   public String getUserId() {
      return PreferencesStore.getUserId();
   }

   /**
    * Writes go straight to PreferencesStore; this object keeps no copy.
    */
   public void setUserId(String id) {
      PreferencesStore.setUserId(id);
   }
}

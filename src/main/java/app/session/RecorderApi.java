/*
 * Declares the recorder's public surface without implementations. It covers setters taking a
 * boolean, long, int or strings, masking calls for single views, view varargs, SurfaceViews and
 * WebViews, and user identification and attribute calls. It also declares queries for the session
 * ID, device ID, recording URL and recording state, session lifecycle calls, and event logging.
 * Members marked @Deprecated remain part of the contract.
 */
package app.session;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.userattributes.Attribute;

public interface RecorderApi {

    void setStartOnLaunch(boolean keepPreviousMaskRects);

    void setVideoEnabled(boolean watermark);

    void setScreenshotEnabled(boolean forceViewDraw);

    void setMaxDuration(long touchCaptureDelayMillis);

    void setAutoUpload(boolean animationTracking);

    void setCaptureDelay(long value);

    void setWifiOnly(boolean value);

    void setAutoScreenTracking(boolean value);

    void setLogsEnabled(boolean captureDuringTouch);

    void setCameraEnabled(boolean crashTracking);

    void setNetworkTracking(boolean value);

    void setWebViewTrackingActive(boolean value);

    void setLocationTracking(boolean keyboardMasking);

    void setWaitTimeout(long milliseconds);


    void setSamplingRate(int maxSpaceSize);

    void setBufferSize(int maskBorderSize);

    /**
     * Deprecated members such as this one stay in the interface, so every implementation still has
     * to provide them.
     */
    @Deprecated
    void setQuality(int fps);

    @Deprecated
    void setDebugMode(boolean debugMode);

    void setDebugOverlay(boolean delayCaptureOnTyping);

    void setSessionTimeout(long recordingStartDelayMillis);

    void setAutoStartOnBoot(boolean systemKeyTracking);

    void setAutoStart(boolean autoStart);

    void setMaskEnabled(boolean modalEnabled);

    void setAnalyticsEnabled(boolean viewDrawFallback);

    void setCrashReportingEnabled(boolean secureWindowMasking);


    void setEventFilter(String screenName);

    void setUrlFilter(String userId);


    void setDeviceTag(String eventName, String paramKey, String paramValue);

    void setUserAttribute(String eventName, String paramKey, String paramValue);

    void setUserName(String apiKey);

    void setClientParam(String eventName);

    void identifyUser(Object googleMapView);

    void setProjectKey(String eventName);

    /**
     * Varargs: a call with no arguments passes an empty array.
     */
    void setAttributes(Attribute... attributes);

    void linkThirdParty(ThirdPartyId service, String id);

    void tagObject(Object tracker, int dimensionIndex);

    void trackObject(Object yandexMapView, long pixelCopyIntervalMs, boolean pixelCopyAlways);


    @Deprecated
    void linkViews(Class clazz1, String view1, Class clazz2, String view2);

    void linkObjects(Object mapFragment, Object googleMap);


    void maskView(View view);

    void maskViews(View... view);

    void unmaskView(View view);

    void unmaskViews(View... view);

    void maskSurfaceView(SurfaceView surfaceView);

    /**
     * ids is varargs, so a WebView can be passed with no ids at all.
     */
    void maskWebView(WebView webView, String... ids);

    void hideView(View view);

    void clearMasks();

    void clearUnmaskedViews();

    void ignoreScreenClasses(Class... clazz);

    String getSessionId();

    String getDeviceId();

    String getRecordingUrl();

    boolean isRecording();

    /**
     * Takes the application, API key and trigger-mode flag together, so these can be supplied in
     * one call.
     */
    void initialize(Application app, String apiKey, boolean triggerMode);

    void startRecording();

    void resumeRecording();

    void flush();

    void stopSession();

    void stopUpload();

    void forceUpload();

    void endSession();

    void clearUserData();

    void registerObject(Object yandexMapView);

    void trackImmediate(Object yandexMapView, long pixelCopyIntervalMs);

    void trackDelayed(Object googleMapView, long redrawIntervalMs);

    /**
     * Properties are typed as HashMap, so callers must pass that class or a subclass rather than
     * any Map.
     */
    void logEvent(String name, HashMap<String, String> properties);

    void logTimedEvent(Object mapFragment, Object googleMap, long redrawIntervalMs);


    void setIgnoredTags(String... tags);



    void refresh();

    Bitmap captureScreenshot();

    @Deprecated
    void sendLegacyEvent(int containerId, Object googleMap);

    @Deprecated
    void trackLegacyMessage(Object messageType, String value);

    @Deprecated
    void setCustomData(Object customData);

    @Deprecated
    void ignoreScreenClass(Class clazz);

    @Deprecated
    void sendEventLegacy(int containerId, Object googleMap, long redrawIntervalMs);

    @Deprecated
    void linkScreenName(Class clazz, String screenName);
}

package app.session;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.userattributes.Attribute;

/**
 * Settings and control calls for session recording. Each setter takes one value; nothing here
 * orders setter calls relative to initialize.
 */
public interface RecorderApi {

    void setStartOnLaunch(boolean value);

    void setVideoEnabled(boolean value);

    void setScreenshotEnabled(boolean value);

    void setMaxDuration(long value);

    void setAutoUpload(boolean value);

    void setCaptureDelay(long value);

    void setWifiOnly(boolean value);

    void setAutoScreenTracking(boolean value);

    void setLogsEnabled(boolean value);

    void setCameraEnabled(boolean value);

    void setNetworkTracking(boolean value);

    void setWebViewTrackingActive(boolean value);

    void setLocationTracking(boolean value);

    /**
     * The timeout is given in milliseconds, unlike the other long setters, whose unit is not
     * stated.
     */
    void setWaitTimeout(long milliseconds);


    void setSamplingRate(int samplingRate);

    void setBufferSize(int bufferSize);

    @Deprecated
    void setQuality(int quality);

    @Deprecated
    void setDebugMode(boolean debugMode);

    void setDebugOverlay(boolean debugOverlay);

    void setSessionTimeout(long sessionTimeout);

    void setAutoStartOnBoot(boolean autoStartOnBoot);

    void setAutoStart(boolean autoStart);

    void setMaskEnabled(boolean mode);

    void setAnalyticsEnabled(boolean enabled);

    void setCrashReportingEnabled(boolean enabled);


    /**
     * Both filters take a single string; the parameter name allows either a prefix or a class
     * name.
     */
    void setEventFilter(String prefixOrClass);

    void setUrlFilter(String prefixOrClass);


    void setDeviceTag(String name, String value, String valueType);

    void setUserAttribute(String key, String value, String valueType);

    void setUserName(String userName);

    void setClientParam(String userIdentifier);

    void identifyUser(Object id);

    void setProjectKey(String projectKey);

    void setAttributes(Attribute... attributes);

    void linkThirdParty(ThirdPartyId service, String id);

    void tagObject(Object obj, int tag);

    void trackObject(Object obj, long delay, boolean tag);


    @Deprecated
    void linkViews(Class clazz1, String view1, Class clazz2, String view2);

    void linkObjects(Object obj1, Object obj2);


    /**
     * The varargs forms below apply the same action to each view; calling them with no arguments
     * is legal Java and passes an empty array.
     */
    void maskView(View view);

    void maskViews(View... view);

    void unmaskView(View view);

    void unmaskViews(View... view);

    void maskSurfaceView(SurfaceView surfaceView);

    /**
     * With no ids the array is empty, not null.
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
     * Takes the application, project key and debug flag together, so these can be supplied in one
     * call.
     */
    void initialize(Application app, String projectKey, boolean debugMode);

    void startRecording();

    void resumeRecording();

    void flush();

    void stopSession();

    void stopUpload();

    void forceUpload();

    void endSession();

    void clearUserData();

    void registerObject(Object obj);

    void trackImmediate(Object obj, long delay);

    void trackDelayed(Object obj, long delay);

    void logEvent(String name, HashMap<String, String> properties);

    void logTimedEvent(Object name, Object properties, long tagIntervalMs);


    void setIgnoredTags(String... tags);



    void refresh();

    Bitmap captureScreenshot();

    @Deprecated
    void sendLegacyEvent(int code, Object data);

    @Deprecated
    void trackLegacyMessage(Object messageType, String value);

    @Deprecated
    void setCustomData(Object customData);

    @Deprecated
    void ignoreScreenClass(Class clazz);

    @Deprecated
    void sendEventLegacy(int code, Object data, long tag);

    @Deprecated
    void linkScreenName(Class clazz, String screenName);
}

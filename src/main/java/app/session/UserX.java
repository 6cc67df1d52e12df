/*
 * Acts as the central recording controller. It is a process-wide singleton that implements
 * RecorderApi, drives initialization, session tracking, screen video capture, view masking and
 * uploads, and passes most API setters on to SdkConfig, PreferencesStore or static service
 * classes. initializeInternal has to run first: it builds the ApiService and RecorderProxy, sets
 * the static initialized flag, starts tracking and video, and registers memory-trim callbacks
 * whose background path stops capture and uploads the session. Touches go through recordTouch into
 * a bounded queue that an EventProcessor worker thread drains; startWorker creates that thread and
 * interruptWorker tears it down. Many API calls return silently until initialized is set.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import pro.userx.Config;
import pro.userx.Event;
import pro.userx.EventType;
import pro.userx.server.model.request.ClientParamsRequest;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.VideoQuality;
import pro.userx.userattributes.Attribute;

public class UserX implements RecorderApi {
    /**
     * Assigned only by createInstance, so getInstance and every static accessor that dereferences
     * it need SharedHolder or createInstance to have run first.
     */
    public static UserX instance;
    /**
     * Set at the end of successful initialization; until then getApplication falls back to the
     * reflective lookup.
     */
    public static WeakReference<Application> appRef;
    /**
     * Process-wide capture flag: startScreenRecording sets it true and stopScreenRecordingNow sets
     * it false, and getScreenFlag exposes it.
     */
    public static final AtomicBoolean screenRecording = new AtomicBoolean(false);
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Views held through weak references, so a registration does not keep a view from being
     * collected; hideView prunes cleared entries.
     */
    public static Vector<WeakReference<View>> maskedViewRefs = new Vector<>();
    static {
        try {
            // This runs at class load, while appRef is still null, so getApplication resolves the
            // application through findApplication. Any exception is only printed, so class loading
            // never fails here.
            PreferencesStore.getInstance(getApplication());
            Config.init(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared settings object; most setters and is/get accessors below read or write it.
     */
    public SdkConfig settings = SdkConfig.getInstance();
    public RecorderProxy screenRecorder;
    public ApiService uploader;
    /**
     * Raw bounded queue between recordTouch and the worker; it is null when no worker is running
     * or after interruptWorker.
     */
    public ArrayBlockingQueue eventQueue;
    public Thread workerThread;
    /**
     * True after stopScreenRecordingNow has applied, false after startScreenRecording; forceStop
     * acts only while it is true.
     */
    public AtomicBoolean screenRecordingStopped = new AtomicBoolean(false);
    public final ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();
    public final SessionState sessionState = new SessionState();

    /**
     * Replaces the static instance on each call and then initializes crash handling; SharedHolder
     * calls it once.
     */
    public static UserX createInstance() {
        instance = new UserX();
        CrashHandler.init();
        return instance;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    public static boolean isCrashTrackingEnabled() {
        return getInstance().settings.isCrashTracking();
    }

    public static boolean isSystemKeyTrackingEnabled() {
        return getInstance().settings.isSystemKeyTracking();
    }

    public static boolean isSessionRunning() {
        // Reads the static field directly and returns the video-enabled setting that setWifiOnly
        // writes.
        return instance.settings.isVideoEnabled();
    }

    public static boolean isViewDrawFallbackEnabled() {
        return getInstance().settings.isViewDrawFallback();
    }

    public static boolean isSecureWindowMaskingEnabled() {
        return getInstance().settings.isSecureWindowMasking();
    }

    public static boolean isKeepPreviousMaskRectsEnabled() {
        return getInstance().settings.isKeepPreviousMaskRects();
    }

    public static boolean isKeyboardMaskingEnabled() {
        return getInstance().settings.isKeyboardMasking();
    }

    public static boolean isCaptureDuringTouchEnabled() {
        return getInstance().settings.isCaptureDuringTouch();
    }

    public static boolean isDelayCaptureOnTypingEnabled() {
        return getInstance().settings.isDelayCaptureOnTyping();
    }

    public static boolean isWatermarkEnabled() {
        return getInstance().settings.isWatermark();
    }

    public static void applyDefaultConfigs() {
        // When Config disallows features the persisted video flags keep whatever values they
        // already had.
        if (!Config.isFeaturesAllowed()) {
            return;
        }
        UserXLog.debugInfoTagged("UserX", "apply default configs");
        PreferencesStore.setAllowSaveVideo(Config.isVideoRecordAllowed());
        PreferencesStore.setManualVideoRecordEnabled(Config.isManualVideoRecordAllowed());
    }

    public static boolean isSessionAllowed() {
        if (!PreferencesStore.isAllowRecordSession()) {
            return false;
        }
        // Requires the stored inactive time to be exactly zero, so any stored period blocks
        // sessions even after it has expired. For example, a stored 500 still returns false.
        return PreferencesStore.getAccountInactiveTime() == 0;
    }

    public static ActivityLifecycleTracker getLifecycleTracker(UserX recorder) {
        return recorder.lifecycleTracker;
    }

    public static UserX createSharedInstance() {
        return UserX.createInstance();
    }

    public static void initializeInternal(Application app, String appKey, boolean manual, boolean trigger) {
        UserXLog.info("Start initialization" + (manual ? ", manual mode" : "")
                + (trigger ? ", trigger mode" : ""));
        String error = null;

        // The checks are exclusive. An invalid key returns at once with an info log; every other
        // failure leaves one message in error, which is logged at error level after the chain. For
        // the inactivity case, start 1000, period 500 and now 1200 give 1500 > 1200, so init is
        // refused; at now 1600 it proceeds. A new app version code also lets it proceed.
        if (!DeviceUtils.isValidApiKey(appKey)) {
            UserXLog.info("ApiKey is not valid");
            return;
        } else if (TextUtils.isEmpty(appKey)) {
            error = "ApiKey is empty";
        } else if (PreferencesStore.getAccountInactiveTime() > 0
                && PreferencesStore.getVersionCode() == DeviceUtils.getVersionCode(getApplication())
                && PreferencesStore.getAccountInactiveStartTime() + PreferencesStore.getAccountInactiveTime()
                > TimeUtils.currentTime()) {
            // the account was deactivated for this app version and the period has not passed yet
            error = "The account is not active";
        } else if (initialized.get()) {
            error = "UserX already initialized";
        } else {
            // setUserName passes null here, so the application is then found reflectively.
            Application application = app != null ? app : findApplication();
            UserX recorder = getInstance();
            // The uploader and recorder must exist before registerComponentCallbacks (which
            // resumes the recorder) and before startSdk and downloadConfigs (which use the
            // uploader).
            recorder.uploader = new ApiService(application);
            recorder.screenRecorder = new RecorderProxy();
            // Modes are stored before registerComponentCallbacks, whose startTracking and
            // startVideoRecording read sessionState.
            recorder.sessionState.setManualMode(manual);
            PreferencesStore.setLastInitInManualMode(manual);
            recorder.sessionState.setTriggerMode(trigger);
            // Set before the remaining steps, so a second call ends with the already-initialized
            // error even if a later step throws.
            initialized.set(true);
            // The inactivity check above compares against the stored version code before this call
            // overwrites it.
            checkVersionChanged();
            applyDefaultConfigs();
            // Restores the quality persisted by endSession, resumeRecording or clearUserData in an
            // earlier run.
            recorder.settings.setVideoQuality(PreferencesStore.getVideoQuality());
            // Tracking and video start here, before appRef is assigned; registerLifecycle obtains
            // the application through findApplication, so it does not depend on appRef.
            recorder.registerComponentCallbacks(application);
            appRef = new WeakReference<>(application);
            TimerHelper.syncTime(true);
            startSdk(appKey);
            getInstance().downloadConfigs();
        }

        if (error != null) {
            UserXLog.error(error);
        }
    }

    /**
     * request must not be null. Without initialization or a current activity, the event is written
     * as a background event instead of being streamed.
     */
    public static void addClientParams(ClientParamsRequest request) {
        if (!isSessionAllowed()) {
            UserXLog.debugInfoTagged("UserX", "addClientParams not allowed!");
            return;
        }
        // The Javadoc covers the gate; request.getName() is dereferenced here, so a null request
        // fails on this line.
        UserXLog.debugInfoTagged("UserX", "addClientParams: " + request.getName());
        Activity activity = ActivityService.findCurrentActivity();
        if (!initialized.get() || activity == null) {
            UserEventsService.writeBackgroundEvent(request);
            return;
        }
        StreamingService.pushUserEventLimited(request.getName(), request.getParams());
    }

    public static void checkVersionChanged() {
        // Defaults are reset only when reset is enabled and the stored code differs. Because the
        // current code is always stored afterwards, each version change triggers at most one
        // reset.
        if (Config.isVersionResetEnabled()
                && PreferencesStore.getVersionCode() != DeviceUtils.getVersionCode(getApplication())) {
            // reset to default config
            PreferencesStore.enableRecordingDefaults();
        }
        PreferencesStore.setVersionCode(DeviceUtils.getVersionCode(getApplication()));
    }

    public static void stopRecording(boolean full) {
        UserXLog.debugInfoTagged("UserX", "stopRecording requested");
        UserX app = getInstance();
        // Null before createInstance has run. With full false, capture and the worker stop but the
        // lifecycle tracker stays registered, which the trim-memory path relies on.
        if (app != null) {
            app.getScreenRecorder().stop();
            // Interrupts the worker and drops any queued touches.
            app.interruptWorker();
            if (full) {
                app.stopTracking();
            }
        }
    }

    public static void uploadNow() {
        // Calls only deleteCurrentStream; nothing is sent from here.
        StreamingService.deleteCurrentStream();
    }

    public static RecorderApi getApi() {
        return SharedHolder.api;
    }

    public static int getMaskBorderSize() {
        return getInstance().settings.getMaskBorderSize();
    }

    public static void uploadAfterTrim(UserX recorder, Context context) {
        recorder.uploadData(context);
    }

    public static long getFps() {
        return getInstance().settings.getFps();
    }

    public static long getTouchCaptureDelayMillis() {
        return getInstance().settings.getTouchCaptureDelayMillis();
    }

    public static String getUserId() {
        return getInstance().settings.getUserId();
    }

    public static VideoQuality getVideoQuality() {
        return getInstance().settings.getVideoQuality();
    }

    public static void uploadSessions(Context context) {
        // Sending state is reset before finalizing so that this upload is not blocked by an
        // earlier stopped or in-flight attempt.
        ApiService.setShouldContinue(true);
        UserEventsService.clearSending();
        UserX recorder = getInstance();
        boolean triggered = recorder.sessionState.isTriggerMode();
        // In trigger mode a session is kept only if refresh() marked it; otherwise the current
        // stream is deleted and only earlier stored sessions remain to be uploaded.
        if (triggered) {
            UserXLog.debugInfoTagged("UserX", "is in trigger mode");
            if (recorder.sessionState.isMarkedToUpload()) {
                UserXLog.debugInfoTagged("UserX", "session marked to upload");
            } else {
                UserXLog.debugInfoTagged("UserX", "not marked to upload, delete session and try to upload previous sessions");
                StreamingService.deleteCurrentStream();
            }
        }
        String streamStr = StreamingService.finalizeStream(context, triggered);
        // The mark is cleared on every call, so one refresh() covers exactly one upload attempt.
        recorder.sessionState.setMarkedToUpload(false);
        try {
            // Upload errors are logged and swallowed, so the trim-memory path never sees them.
            recorder.uploader.uploadSession(streamStr);
        } catch (Exception e) {
            UserXLog.debugException("UserX", e);
        }
    }

    public static void startSdk(String appKey) {
        try {
            Application context = getApplication();
            PreferencesStore.getInstance(context);
            // The key is stored before jobs are cancelled and receivers registered; this requires
            // initializeInternal to have created the uploader already.
            PreferencesStore.setApiKey(appKey);

            getInstance().uploader.cancelJobs();
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Each call registers new battery and connectivity receivers on the application
            // context.
            context.registerReceiver(new BatteryReceiver(), ifilter);
            IntentFilter networkReceiver = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkReceiver(), networkReceiver);

            UserXLog.info("End initialization");
            StreamingService.pushLogEvent("UserX.init end");
        } catch (Exception e) {
            UserXLog.debugException("UserX", e);
        }
    }

    @Override
    public void startRecording() {
        UserXLog.debugInfoTagged("UserX", "manual session start requested");
        // sessionState is updated before startTracking and startVideoRecording, which both read
        // it.
        if (!sessionState.isManualControlAllowed()) {
            UserXLog.debugInfoTagged("UserX", "startSession not allowed");
            return;
        }
        sessionState.onManualStart();
        startTracking();
        startVideoRecording();
        SystemEvents.startManualRecording();
    }

    public static boolean isForceViewDrawEnabled() {
        return getInstance().settings.isForceViewDraw();
    }

    public static boolean isScreenCaptureDisabled() {
        return getInstance().settings.isScreenCaptureDisabled();
    }

    public static Application findApplication() {
        Application app = null;
        try {
            // ActivityThread.currentApplication is a hidden framework static reached by
            // reflection; any failure leaves null as the result.
            Class<?> activityThreadClass = ReflectionUtils.getClassByName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            app = (Application) method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            // ignore
        }
        return app;
    }

    public static UserX getInstance() {
        return instance;
    }

    public static AtomicBoolean getRecordingStopped() {
        return getInstance().screenRecordingStopped;
    }

    public RecorderProxy getScreenRecorder() {
        return screenRecorder;
    }

    public static Application getApplication() {
        // The weak reference is read twice; if it is cleared between the reads, the second read
        // can return null.
        if (appRef != null && appRef.get() != null) {
            return appRef.get();
        }
        return findApplication();
    }

    public static long getMaxSpaceSize() {
        return getInstance().settings.getMaxSpaceSize();
    }

    public static Vector<WeakReference<View>> getMaskedViewRefs() {
        return maskedViewRefs;
    }

    public static String getReportTag() {
        return CrashHandler.getReportTag();
    }

    public static AtomicBoolean getScreenFlag() {
        return screenRecording;
    }

    public void onGoToBackground(int level) {
        UserXLog.debugInfoTagged("UserX", "onGoToBackground, memoryLevel: " + level);
        // The trim event is sent at every level, but the cleanup below runs only at
        // TRIM_MEMORY_UI_HIDDEN (20) or higher. For example, level 5 only records the event, while
        // level 20 or 40 stops capture.
        boolean hasEvents = SystemEvents.sendTrimMemory(level);
        final Context context = getApplication();
        if (context != null && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Passes false, so lifecycle callbacks stay registered and a later resume can restart
            // tracking.
            stopRecording(false);
            // Screenshot, map, window and screen-observer state is reset so that the next
            // foreground session starts without stale data.
            ScreenshotUtils.reset();
            MapsService.reset();
            ActivityService.clearWindowInfo();
            DeviceScreenObserverService.reset();
            // Uploading the full session runs on taskExecutor, off the callback thread; with no
            // new events, only pending video is pushed straight away.
            if (hasEvents) {
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadAfterTrim(UserX.this, context);
                    }
                });
            } else {
                UserXLog.debugInfoTagged("UserX", "trimMemory with empty stream, upload session ignored");
                UserXLog.debugInfoTagged("UserX", "trying to upload video only");
                try {
                    uploader.uploadSessionNow(true);
                } catch (Exception e) {
                    UserXLog.debugException("UserX", e);
                }
            }
        }
    }

    public void recordTouch(final EventBatch batch, NativeViewInfo info,
                            GestureType gestureType) throws InterruptedException {
        // The field is copied into a local so that a concurrent interruptWorker setting it to null
        // cannot cause a null dereference; with no queue the touch is dropped.
        ArrayBlockingQueue queue = eventQueue;
        if (queue != null) {
            // put blocks the caller while all 1000 slots are full, and throws InterruptedException
            // if the calling thread is interrupted.
            queue.put(new Event(EventType.TOUCH, gestureType, batch, info));
        }
    }

    public void downloadConfigs() {
        uploader.downloadConfigs();
    }

    public final TaskExecutor taskExecutor = new TaskExecutor(10);

    /**
     * The holder idiom defers createInstance until the first getApi call, and JVM class
     * initialization makes it run once.
     */
    public static class SharedHolder {
        public static final RecorderApi api = UserX.createSharedInstance();
    }

    @Override
    public void setAnalyticsEnabled(boolean value) {
        // Writes the view-draw fallback setting that isViewDrawFallbackEnabled reads.
        getInstance().settings.setViewDrawFallback(value);
    }

    @Override
    public void setAutoUpload(boolean value) {
        // Writes the animation-tracking setting that registerLifecycle passes to
        // setupFrameMetrics.
        settings.setAnimationTracking(value);
    }

    @Override
    public void setSessionTimeout(long value) {
        // Writes the start delay that clearMasks uses to postpone screen recording.
        settings.setRecordingStartDelayMillis(value);
    }

    @Override
    public void setUserName(String apiKey) {
        StreamingService.pushLogEvent("UserX.init start (manual mode)");
        // Starts manual-mode initialization with the given key and no application, outside trigger
        // mode.
        initializeInternal(null, apiKey, true, false);
    }

    @Override
    public void setProjectKey(String eventName) {
        // Builds a client-params event stamped with the elapsed time and only a name, then sends
        // it through addClientParams.
        addClientParams(new ClientParamsRequest(DeviceUtils.getElapsedTime(getApplication()), 0, null, eventName));
    }

    @Override
    public void setWifiOnly(boolean value) {
        // Writes the video-enabled setting that isSessionRunning returns.
        getInstance().settings.setVideoEnabled(value);
    }

    @Override
    public void setCameraEnabled(boolean value) {
        // Writes the crash-tracking setting read by isCrashTrackingEnabled.
        getInstance().settings.setCrashTracking(value);
    }

    @Override
    public void setLocationTracking(boolean value) {
        if (!isInitialized()) {
            return;
        }
        // Ignored before init; otherwise writes the keyboard-masking setting.
        getInstance().settings.setKeyboardMasking(value);
    }

    @Override
    public void setLogsEnabled(boolean value) {
        // Writes the capture-during-touch setting.
        getInstance().settings.setCaptureDuringTouch(value);
    }

    @Override
    public void setCrashReportingEnabled(boolean value) {
        // Writes the secure-window masking setting.
        getInstance().settings.setSecureWindowMasking(value);
    }

    @Override
    public void setScreenshotEnabled(boolean value) {
        // Writes the force-view-draw setting read by isForceViewDrawEnabled.
        getInstance().settings.setForceViewDraw(value);
    }

    @Override
    public void setMaxDuration(long touchCaptureDelayMillis) {
        // Writes the touch capture delay returned by getTouchCaptureDelayMillis.
        settings.setTouchCaptureDelayMillis(touchCaptureDelayMillis);
    }

    @Override
    public void setBufferSize(int value) {
        // Writes the mask border size returned by getMaskBorderSize.
        settings.setMaskBorderSize(value);
    }

    @Override
    public void identifyUser(Object googleMapView) {
        if (!isInitialized()) {
            return;
        }
        // Registers the given map view with a 1000 ms redraw interval.
        trackDelayed(googleMapView, 1000);
    }

    @Override
    public void setUrlFilter(String userId) {
        getInstance().settings.setUserId(userId);
        StreamingService.pushUserId(userId);
        if (isInitialized()) {
            // The config refresh needs the uploader, which exists only after initialization;
            // before that, only the id is stored and pushed.
            downloadConfigs();
        }
    }

    @Override
    public void setVideoEnabled(boolean value) {
        if (!isInitialized()) {
            return;
        }
        // Ignored before init; otherwise writes the watermark setting.
        getInstance().settings.setWatermark(value);
    }

    @Override
    public void setDebugOverlay(boolean value) {
        if (!isInitialized()) {
            return;
        }
        // Ignored before init; otherwise writes the delay-capture-on-typing setting.
        getInstance().settings.setDelayCaptureOnTyping(value);
    }

    @Override
    public void setAutoStartOnBoot(boolean value) {
        if (!isInitialized()) {
            return;
        }
        // Ignored before init; otherwise writes the system-key tracking setting.
        getInstance().settings.setSystemKeyTracking(value);
    }

    @Override
    public void setStartOnLaunch(boolean value) {
        // Writes the keep-previous-mask-rects setting.
        settings.setKeepPreviousMaskRects(value);
    }

    @Override
    @Deprecated
    public void setCustomData(Object custom) {
        // Routes through trackLegacyMessage with no info, so the screen name is the simple class
        // name of custom.
        trackLegacyMessage(custom, null);
    }

    @Override
    public void setQuality(int value) {
        // Writes the fps setting returned by getFps.
        getInstance().settings.setFps(value);
    }

    @Override
    public void setSamplingRate(int value) {
        getInstance().settings.setMaxSpaceSize(value);
        // Persisted as well as set in memory, so the limit survives a restart.
        PreferencesStore.setMaxSpaceSize(value);
    }

    @Override
    public void setDeviceTag(String eventName, String paramKey, String paramValue) {
        addClientParams(new ClientParamsRequest(DeviceUtils.getElapsedTime(getApplication()), 0, null, eventName, paramKey, paramValue));
    }

    @Override
    public void setClientParam(String eventName) {
        addClientParams(new ClientParamsRequest(DeviceUtils.getElapsedTime(getApplication()), 0, null, eventName));
    }

    @Override
    public void setNetworkTracking(boolean value) {
        // Toggles the web-view tracker's progress check flag.
        WebViewElementTracker.useProgressCheck.set(value);
    }

    @Override
    public void setWebViewTrackingActive(boolean value) {
        // Toggles the web-view tracker's scroll tracking flag.
        WebViewElementTracker.scrollTrackingEnabled.set(value);
    }

    @Override
    public void forceUpload() {
        // Calls only AnalyticsHelper.initCrashlytics.
        AnalyticsHelper.initCrashlytics();
    }

    public ActivityLifecycleTracker getLifecycle() {
        return lifecycleTracker;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    @Override
    public void setAutoStart(boolean enabled) {
        if (!isInitialized()) {
            return;
        }
        // Ignored before init; otherwise writes the reserved setting.
        getInstance().settings.setReserved(enabled);
    }

    /**
     * A positive recording start delay is used as a delay in milliseconds on the main looper. For
     * example, 1500 starts screen recording 1.5 s later. Zero or less starts it at once on the
     * calling thread.
     */
    @Override
    public void clearMasks() {
        long startDelayMillis = settings.getRecordingStartDelayMillis();
        if (startDelayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScreenRecordingDelayed(UserX.this);
                }
            }, startDelayMillis);
        } else {
            startScreenRecording();
        }
    }

    public static void startScreenRecordingDelayed(UserX recorder) {
        recorder.startScreenRecording();
    }

    @Override
    public void endSession() {
        // Each of the three quality methods sets the in-memory value and persists it, and
        // initializeInternal reads the persisted value back on the next start.
        getInstance().settings.setVideoQuality(VideoQuality.HIGH);
        PreferencesStore.setVideoQuality(VideoQuality.HIGH.getValue());
    }

    @Override
    public void resumeRecording() {
        getInstance().settings.setVideoQuality(VideoQuality.MEDIUM);
        PreferencesStore.setVideoQuality(VideoQuality.MEDIUM.getValue());
    }

    @Override
    public void clearUserData() {
        getInstance().settings.setVideoQuality(VideoQuality.LOW);
        PreferencesStore.setVideoQuality(VideoQuality.LOW.getValue());
    }

    @Override
    public void stopUpload() {
        // Only sets the flag; no method shown here clears it again.
        settings.setScreenCaptureDisabled(true);
    }

    public final void startScreenRecording() {
        UserXLog.debugInfoTagged("UserX", "startScreenRecording requested");
        // In manual session mode, video is tied to startRecording and stopSession, so separate
        // video control is refused.
        if (sessionState.isManualSessionMode()) {
            UserXLog.debugInfoTagged("UserX", "Manual video recording not allowed in manual session mode");
            return;
        }
        if (!isInitialized()) {
            return;
        }
        UserX app = getInstance();
        if (app == null) {
            return;
        }
        // The persisted flag comes from Config through applyDefaultConfigs; when it is false, the
        // call has no effect.
        if (PreferencesStore.isManualVideoRecordEnabled()) {
            SystemEvents.startManualVideo();
            UserXLog.debugInfoTagged("UserX", "startScreenRecording applied");
            // The flags are updated before startVideoRecording, which can still refuse and log the
            // reason.
            screenRecordingStopped.set(false);
            screenRecording.set(true);
            startVideoRecording();
        }
    }

    @Override
    public void stopSession() {
        UserXLog.debugInfoTagged("UserX", "manual session stop requested");
        if (!sessionState.isManualControlAllowed()) {
            UserXLog.debugInfoTagged("UserX", "stopSession not allowed");
            return;
        }
        // Order matters: stopRecording(true) stops capture, the worker and lifecycle tracking; the
        // stream is then finalized and the counter advanced; clearing sessionRecording last makes
        // startVideoRecording refuse until startTracking sets it again.
        SystemEvents.stopManualRecording();
        sessionState.onManualStop();
        stopRecording(true);
        StreamingService.finalizeStream(getApplication(), false);
        StreamingService.incrementEventCounter();
        sessionState.setSessionRecording(false);
    }

    @Override
    public void clearUnmaskedViews() {
        if (!isInitialized()) {
            return;
        }
        // Drops every view registered through unmaskView or unmaskViews.
        maskedViewRefs.clear();
    }

    @Override
    public void refresh() {
        UserXLog.debugInfoTagged("UserX", "mark session to upload");
        // Read and cleared by uploadSessions in trigger mode; without it the current session is
        // discarded there.
        sessionState.setMarkedToUpload(true);
    }

    @Override
    public void setMaskEnabled(boolean value) {
        DeviceScreenObserverService.setModalEnabled(value);
    }

    @Override
    public void setAutoScreenTracking(boolean value) {
        DeviceScreenObserverService.setFragmentTracking(value);
    }

    public final void uploadData(Context context) {
        UserXLog.debugInfoTagged("UserX", "initiated data upload");
        if (PreferencesStore.isNeedToUploadAppIcon()) {
            // The icon goes first when the preference asks for it; sessions upload in either case.
            uploadAppIcon();
        }
        uploadSessions(context);
    }

    public static void uploadAppIcon() {
        getInstance().uploader.uploadIcon();
    }

    @Override
    public void initialize(Application app, String apiKey, boolean triggerMode) {
        StreamingService.pushLogEvent("UserX.init start");
        UserX.initializeInternal(app, apiKey, false, triggerMode);
    }

    @Override
    public String getDeviceId() {
        // Builds a console link that lists sessions by this device's external id.
        return Config.getBaseUrl()
                + "console/videosessions/byDevice"
                + "?externalId="
                + PreferencesStore.getExternalId();
    }

    public boolean startTracking() {
        // Both branches require isSessionAllowed; in manual session mode an accepted manual start
        // is also needed. Otherwise the call logs and returns false without side effects.
        if (!sessionState.isManualSessionMode() && isSessionAllowed()
                || isSessionAllowed() && sessionState.isManualSessionMode() && sessionState.isManualStartAccepted()) {
            sessionState.setSessionRecording(true);
            // Starting the worker before registering lifecycle callbacks means touches from the
            // first resumed activity already have a queue.
            startWorker();
            registerLifecycle(findApplication());
            UserXLog.debugInfoTagged("UserX", "tracking session started");
            return true;
        }
        UserXLog.debugInfoTagged("UserX", "tracking session not allowed");
        return false;
    }

    public final void startWorker() {
        // The queue is created lazily with capacity 1000 and is kept across restarts until
        // interruptWorker drops it.
        if (eventQueue == null) {
            eventQueue = new ArrayBlockingQueue<>(1000);
        }
        Thread worker = workerThread;
        // A new EventProcessor thread replaces one that is missing, interrupted or dead, so
        // repeated calls leave at most one live worker started by this method.
        if (worker == null || worker.isInterrupted() || !workerThread.isAlive()) {
            (workerThread = new Thread(new EventProcessor(eventQueue))).start();
        }
    }

    public final void interruptWorker() {
        Thread worker = workerThread;
        if (worker != null) {
            // Interrupts first, then empties and drops the queue, so a later startWorker builds a
            // fresh one. With no worker, the queue is left as it is.
            worker.interrupt();
            ArrayBlockingQueue queue = eventQueue;
            if (queue != null) {
                queue.clear();
                eventQueue = null;
            }
        }
    }

    public final void registerComponentCallbacks(Application app) {
        // Tracking and video start immediately at initialization; the callbacks only handle later
        // trim-memory signals.
        startTracking();
        startVideoRecording();
        app.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Each trim signal at any level marks the app as backgrounded before
                // onGoToBackground decides how much to tear down.
                getLifecycleTracker(UserX.this).setInBackground(true);
                UserXLog.debugInfoTagged("UserX", "onTrimMemory level: " + level);
                onGoToBackground(level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public final void registerLifecycle(final Application application) {
        // Unregistering first keeps repeated startTracking calls from registering the tracker
        // twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
        lifecycleTracker.clearSuspended();
        application.registerActivityLifecycleCallbacks(lifecycleTracker);
        // Frame metrics follow the animation-tracking setting written by setAutoUpload.
        lifecycleTracker.setupFrameMetrics(settings.isAnimationTracking());
        Activity activity = ActivityService.findCurrentActivity();
        // If an activity is already in front and the tracker has not seen a resume, the resume is
        // replayed so capture does not wait for the next activity change.
        if (!lifecycleTracker.isResumed() && activity != null) {
            lifecycleTracker.onActivityResumed(activity);
        }
    }

    public boolean startVideoRecording() {
        String error = null;
        // There are three outcomes: no session recording, session or manual start not allowed, or
        // screen recording disallowed. Each logs its reason at debug level and returns false.
        if (!sessionState.isSessionRecording()) {
            error = "Unable to start video recording without session recording!";
        } else if (!sessionState.isManualSessionMode() && isSessionAllowed()
                || isSessionAllowed() && sessionState.isManualSessionMode() && sessionState.isManualStartAccepted()) {
            if (sessionState.isScreenRecordingAllowed()) {
                getScreenRecorder().resume();
                UserXLog.debugInfoTagged("UserX", "video recording started");
                return true;
            } else {
                error = "video recording not allowed: allowScreenRecording is false";
            }
        } else {
            error = "video recording not allowed: session recording not allowed or manual start event not accepted";
        }
        UserXLog.debugInfoTagged("UserX", error);
        return false;
    }

    public final void stopTracking() {
        // The tracker is shut down even when the application cannot be found to unregister it.
        lifecycleTracker.shutdown();
        Application application = findApplication();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
        }
    }

    @Override
    public void setUserAttribute(String eventName, String paramKey, String paramValue) {
        addClientParams(new ClientParamsRequest(DeviceUtils.getElapsedTime(getApplication()), 0, null, eventName, paramKey, paramValue));
    }

    @Override
    public void flush() {
        // Passes true, so a stop event is also emitted when the stop applies.
        stopScreenRecordingNow(true);
    }

    @Override
    public boolean isRecording() {
        // Returns the persisted allow-save-video flag that applyDefaultConfigs copies from Config.
        return PreferencesStore.isAllowSaveVideo();
    }

    public void forceStop() {
        UserX app = getInstance();
        AtomicBoolean stopped = app.screenRecordingStopped;
        // Acts only after an earlier stopScreenRecordingNow has applied; it stops again without
        // its own event and emits stopManualVideo here, outside manual session mode.
        if (stopped != null && stopped.get()) {
            UserXLog.debugInfoTagged("UserX", "force manual stop");
            app.stopScreenRecordingNow(false);
            if (!sessionState.isManualSessionMode()) {
                SystemEvents.stopManualVideo();
            }
        }
    }

    @Override
    public void maskViews(View... views) {
        if (!isInitialized()) {
            return;
        }
        for (View view : views) {
            // Each call to hideView removes that view, along with any cleared references, from
            // maskedViewRefs.
            hideView(view);
        }
    }

    @Override
    public void maskView(View view) {
        // Registers the first SurfaceView that ViewUtils finds from the given view with
        // ScreenshotUtils; there is no initialization check.
        View target = ViewUtils.findFirstViewOfClass(view, SurfaceView.class);
        if (target != null) {
            ScreenshotUtils.addUserSurfaceView((SurfaceView) target);
        }
    }

    @Override
    public void unmaskViews(View... views) {
        if (!isInitialized()) {
            return;
        }
        // Removing before adding keeps a view already in the list from being listed twice, though
        // a view repeated within one call is added once per occurrence. A null entry is added as
        // an empty reference that the next hideView pass prunes.
        maskViews(views);
        for (View view : views) {
            maskedViewRefs.add(new WeakReference<View>(view));
        }
    }

    @Override
    public void unmaskView(View view) {
        if (!isInitialized()) {
            return;
        }
        hideView(view);
        if (view != null) {
            maskedViewRefs.add(new WeakReference<View>(view));
        }
    }

    @Override
    public void hideView(View view) {
        if (!isInitialized()) {
            return;
        }
        // Matches by identity and also prunes collected views. For example, refs [A, cleared, B]
        // with hideView(A) leave [B].
        for (Iterator<WeakReference<View>> it = getMaskedViewRefs().iterator(); it.hasNext(); ) {
            WeakReference<View> weakView = it.next();
            View next = weakView.get();
            if (next == null || next == view) {
                it.remove();
            }
        }
    }

    @Override
    public void maskWebView(WebView webView, String... exceptSelectors) {
        if (!isInitialized()) {
            return;
        }
        // Before initialization no bridge is installed; afterwards, elements matching
        // exceptSelectors are passed to the bridge installer.
        WebViewElementTracker.installJsBridge(webView, exceptSelectors);
    }

    public void resumeTracking() {
        if (!isInitialized()) {
            return;
        }
        WebViewElementTracker.reset();
    }

    public void stopScreenRecordingNow(boolean manual) {
        UserXLog.debugInfoTagged("UserX", "stopScreenRecording requested");
        // These guards mirror startScreenRecording; the stop applies only when manual video
        // recording is enabled.
        if (sessionState.isManualSessionMode()) {
            UserXLog.debugInfoTagged("UserX", "Manual video recording not allowed in manual session mode");
            return;
        }
        if (!isInitialized()) {
            return;
        }
        UserX app = getInstance();
        if (app == null) {
            return;
        }
        if (PreferencesStore.isManualVideoRecordEnabled()) {
            screenRecorder.stop();
            screenRecordingStopped.set(true);
            screenRecording.set(false);
            UserXLog.debugInfoTagged("UserX", "stopScreenRecording applied");
            // Only flush passes true; forceStop passes false and handles the event itself.
            if (manual) {
                SystemEvents.stopManualVideo();
            }
        }
    }

    @Override
    public void setEventFilter(String title) {
        if (!isInitialized()) {
            UserXLog.debugInfoTagged("UserX", "Screen registration holded, UserX not initialed or no valid activity. Title: " + title);
            // Before init, the title is held so the screen observer can register it later.
            DeviceScreenObserverService.holdScreen(title);
        } else {
            DeviceScreenObserverService.registerScreen(title);
        }
    }

    @Override
    @Deprecated
    public void trackLegacyMessage(Object message, String info) {
        // info wins when it is non-empty; otherwise message is dereferenced for its class name and
        // must not be null.
        String screenName = !TextUtils.isEmpty(info) ? info : message.getClass().getSimpleName();
        setEventFilter(screenName);
    }

    @Override
    public void tagObject(Object tracker, int dimensionIndex) {
        AnalyticsHelper.initGoogleAnalytics(tracker, dimensionIndex);
    }

    @Override
    public void linkObjects(Object mapFragment, Object googleMap) {
        if (!isInitialized()) {
            return;
        }
        // Registers the fragment and map with a 1000 ms redraw interval.
        logTimedEvent(mapFragment, googleMap, 1000);
    }

    @Override
    public void registerObject(Object yandexMapView) {
        if (!isInitialized()) {
            return;
        }
        // Uses a 1000 ms pixel-copy interval and the MapsService default for always copying.
        trackObject(yandexMapView, 1000, MapsService.defaultPixelCopyAlways);
    }

    @Override
    public void trackDelayed(Object googleMapView, long redrawIntervalMs) {
        if (!isInitialized()) {
            return;
        }
        MapsService.setGoogleMapView(googleMapView, redrawIntervalMs);
    }

    @Override
    public void logTimedEvent(Object mapFragment, Object googleMap, long redrawIntervalMs) {
        if (!isInitialized()) {
            return;
        }
        MapsService.setGoogleMapFragment(mapFragment, googleMap, redrawIntervalMs);
    }

    @Override
    public void trackObject(Object yandexMapView, long pixelCopyIntervalMs, boolean pixelCopyAlways) {
        // Has no initialization check of its own; registerObject and trackImmediate check before
        // calling it.
        MapsService.setYandexMapView(yandexMapView, pixelCopyIntervalMs, pixelCopyAlways);
    }

    @Override
    public void sendLegacyEvent(int containerId, Object googleMap) {
        if (!isInitialized()) {
            return;
        }
        // Registers the map for the container id with a 1000 ms redraw interval.
        sendEventLegacy(containerId, googleMap, 1000);
    }

    @Override
    public void sendEventLegacy(int containerId, Object googleMap, long redrawIntervalMs) {
        if (!isInitialized()) {
            return;
        }
        MapsService.setGoogleMap(containerId, googleMap, redrawIntervalMs);
    }

    @Override
    public Bitmap captureScreenshot() {
        return BitmapUtils.takeScreenshot();
    }

    @Override
    public void trackImmediate(Object yandexMapView, long pixelCopyIntervalMs) {
        if (!isInitialized()) {
            return;
        }
        trackObject(yandexMapView, pixelCopyIntervalMs, MapsService.defaultPixelCopyAlways);
    }

    @Override
    public void setAttributes(Attribute... attributes) {
        // Null or empty input is logged and ignored.
        if (attributes == null || attributes.length == 0) {
            UserXLog.debugInfoTagged("UserX", "received empty user attributes");
            return;
        }
        UserXLog.debugInfoTagged("UserX", "received user attributes");
        StreamingService.pushUserAttributes(attributes);
    }

    @Override
    public void linkThirdParty(ThirdPartyId service, String id) {
        PreferencesStore.putThirdPartyId(service, id);
    }

    @Override
    @Deprecated
    public void linkScreenName(Class screen, String customName) {
        // Uses customName when it is not null; otherwise it uses the class's simple name.
        setEventFilter(customName != null ? customName : screen.getSimpleName());
    }

    @Override
    public void ignoreScreenClasses(Class... screens) {
        DeviceScreenObserverService.setIgnoredClasses(screens);
    }

    @Override
    @Deprecated
    public void linkViews(Class screenA, String nameA, Class screenB, String nameB) {
        // Only screenA and nameA are read; they pick the name in the same way as linkScreenName.
        setEventFilter(nameA != null ? nameA : screenA.getSimpleName());
    }

    @Override
    @Deprecated
    public void ignoreScreenClass(Class screen) {
        setEventFilter(screen.getSimpleName());
    }

    @Override
    public void setIgnoredTags(String... names) {
        WebViewElementTracker.setExtraSelectors(names);
    }

    @Override
    public void maskSurfaceView(SurfaceView sv) {
        if (sv != null) {
            // A null view is ignored.
            ScreenshotUtils.addUserSurfaceView(sv);
        }
    }

    @Override
    public void logEvent(String eventName, HashMap<String, String> eventData) {
        addClientParams(new ClientParamsRequest(DeviceUtils.getElapsedTime(getApplication()), 0, null,
                eventName, eventData));
    }

    @Override
    public void setDebugMode(boolean enable) {
        WebViewElementTracker.loadComplete.set(enable);
    }

    @Override
    public void setCaptureDelay(long value) {
        // Writes the static capture delay in CaptureSettings.
        CaptureSettings.delayMillis = value;
    }

    @Override
    public String getRecordingUrl() {
        // Returns null only when there is no current activity but an activity id exists. When the
        // id is null, concatenation appends the text null.
        if (ActivityService.findCurrentActivity() == null && ActivityService.getActivityId() != null) {
            return null;
        }
        return Config.getBaseUrl()
                + "console/videosessions/singleSession"
                + "?activityId="
                + ActivityService.getActivityId();
    }

    @Override
    public String getSessionId() {
        // Returns the user id setting stored by setUrlFilter.
        return getInstance().settings.getUserId();
    }

    @Override
    public void setWaitTimeout(long ms) {
        // Sets the web-view tracker's stale age in milliseconds.
        WebViewElementTracker.staleAgeMillis = ms;
    }
}

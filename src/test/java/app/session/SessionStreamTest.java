package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.userattributes.Attribute;

/** Session stream jobs driven through UserX.getApi(), read back from meta.stream. */
@RunWith(FreshSandboxRunner.class)
public class SessionStreamTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecorderApi api = UserX.getApi();

    public static class IgnoredActivity extends Activity {
    }

    @Test
    public void automaticInitStartsOnceAndRefusesManualCalls() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        api.initialize(app, "test-key", false);

        assertTrue(UserX.getInstance().getSessionState().isSessionRecording());
        assertTrue(UserX.getInstance().getScreenRecorder().impl instanceof ObserverRecorder);
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.getBroadcastReceiver().getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("BatteryReceiver", "NetworkReceiver"), receivers);
        assertEquals("RESUME", TestStreams.events("ACTIVITY").get(0).getString("action"));

        api.initialize(app, "test-key", false);
        assertTrue(logged("UserX already initialized"));
        assertEquals(2, shadowOf(app).getRegisteredReceivers().size());

        api.startRecording();
        api.stopSession();
        assertEquals(0, TestStreams.events("SYSTEM_EVENT").size());
        assertEquals(1, TestStreams.events("ACTIVITY").size());
    }

    @Test
    public void invalidOrEmptyKeyLeavesItUninitialized() {
        api.initialize(app, "two words", false);
        assertTrue(logged("ApiKey is not valid"));
        api.initialize(app, "", false);
        assertTrue(logged("ApiKey is empty"));
        assertFalse(UserX.isInitialized());
    }

    @Test
    public void manualSessionStreamsOnlyBetweenStartAndStop() throws Exception {
        noCapture();
        Robolectric.buildActivity(Activity.class).setup();
        api.linkThirdParty(ThirdPartyId.APPSFLYER, "af-1");
        api.setUserName("test-key");
        api.logEvent("before", null);
        assertTrue(UserX.isInitialized());
        assertEquals(Collections.singletonList("LOG"), values(TestStreams.events(), "type"));

        api.startRecording();
        api.logEvent("during", null);
        api.stopSession();
        api.logEvent("after", null);

        List<JSONObject> events = TestStreams.events();
        assertEquals(Arrays.asList("START", "STOP"), values(TestStreams.events("SYSTEM_EVENT"), "params"));
        assertEquals(Collections.singletonList("during"), values(TestStreams.events("USER_EVENT"), "name"));
        assertEquals("RESUME", TestStreams.events("ACTIVITY").get(0).getString("action"));
        assertEquals("TIME_INFO", events.get(events.size() - 2).getString("type"));
        JSONObject device = events.get(events.size() - 1);
        assertEquals("DEVICE_INFO", device.getString("type"));
        assertEquals("af-1", device.getJSONObject("thirdPartyIds").getString("APPSFLYER"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), device.getString("gaid"));
        assertEquals("test-key", device.getString("apiKey"));
    }

    @Test
    public void activityScreensNamedScreensAndIgnoredClasses() throws Exception {
        noCapture();
        api.setEventFilter("Held");
        api.ignoreScreenClasses(IgnoredActivity.class);
        api.initialize(app, "test-key", false);
        Robolectric.buildActivity(IgnoredActivity.class).setup().pause();

        api.ignoreScreenClasses();
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        api.setEventFilter("Checkout");
        api.linkScreenName(Activity.class, null);
        api.trackLegacyMessage(new Object(), "Legacy");
        api.linkViews(Activity.class, "Linked", Activity.class, "Other");
        api.ignoreScreenClass(Application.class);
        api.setCustomData(new Object());
        shown.pause();

        List<JSONObject> screens = TestStreams.events("SCREEN");
        assertEquals(Arrays.asList("Held", "Activity", "Checkout", "Activity", "Legacy", "Linked", "Application", "Object"),
                values(screens, "className"));
        assertEquals("ACTIVITY", screens.get(1).getString("screenType"));
        assertFalse(screens.get(1).getBoolean("manual"));
        assertTrue(screens.get(2).getBoolean("manual"));
        List<JSONObject> activity = TestStreams.events("ACTIVITY");
        assertEquals(Arrays.asList("RESUME", "PAUSE", "RESUME", "PAUSE"), values(activity, "action"));
        assertFalse(activity.get(2).getString("activityId").isEmpty());
        assertFalse(activity.get(3).has("activityId"));
    }

    @Test
    public void customEventsAttributesAndTheEventCap() throws Exception {
        noCapture();
        HashMap<String, String> params = new HashMap<>();
        params.put("sku", "42");
        api.setClientParam("background");
        api.logEvent("background2", null);
        assertEquals(Arrays.asList("USER_EVENT", "TIME_INFO", "USER_EVENT"), values(TestStreams.events(), "type"));

        api.initialize(app, "test-key", false);
        Robolectric.buildActivity(Activity.class).setup();
        api.logEvent("buy", params);
        api.setDeviceTag("category", "action", "label");
        api.setUserAttribute("key", "value", "extra");
        api.setProjectKey("promo");
        api.setAttributes(new Attribute("plan" + "_".repeat(120), "gold"), new Attribute("age", 30),
                new Attribute("", "x"), new Attribute("none", null), new Attribute("date", "x", "DATE", "SET"),
                new Attribute("drop", "x", "STRING", "REMOVE"), new Attribute("visits", 1, "NUMBER", "INCREMENT"));
        api.setAttributes();

        List<JSONObject> user = TestStreams.events("USER_EVENT");
        assertEquals(Arrays.asList("background", "background2", "buy", "category", "key", "promo"), values(user, "name"));
        assertEquals("{\"sku\":\"42\"}", user.get(2).getJSONObject("params").toString());
        assertEquals("{\"action\":\"label\"}", user.get(3).getJSONObject("params").toString());
        List<JSONObject> attributes = TestStreams.events("USER_ATTRIBUTE");
        // a long name is cut to 100 characters, as its value is
        assertEquals(Arrays.asList("plan" + "_".repeat(96), "age", "visits"), values(attributes, "name"));
        assertEquals(Arrays.asList("STRING", "NUMBER", "NUMBER"), values(attributes, "attributeType"));
        assertEquals(Arrays.asList("SET", "SET", "INCREMENT"), values(attributes, "action"));
        assertEquals("30", attributes.get(1).getString("value"));

        // the new activity id reset the count after the two background events
        for (int i = 0; i < 500; i++) {
            api.setClientParam("e" + i);
        }
        assertEquals(502, TestStreams.events("USER_EVENT").size());
        assertEquals(Collections.singletonList("USER_EVENTS_LIMIT"), values(TestStreams.events("SYSTEM_EVENT"), "name"));
    }

    @Test
    public void gettersAndAnalyticsLinks() throws Exception {
        noCapture();
        String base = "http://127.0.0.1:8080/";
        pro.userx.Config.setServerUrl(base);
        api.initialize(app, "test-key", false);
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        String activityId = TestStreams.events("ACTIVITY").get(0).getString("activityId");
        String byDevice = base + "console/videosessions/byDevice?externalId=" + PreferencesStore.getExternalId();

        assertEquals(base + "console/videosessions/singleSession?activityId=" + activityId, api.getRecordingUrl());
        assertEquals(byDevice, api.getDeviceId());
        assertTrue(api.isRecording());
        api.setUrlFilter("user-42");
        assertEquals("user-42", api.getSessionId());
        assertEquals("user-42", TestStreams.events("USER_ID").get(0).getString("userId"));

        com.google.android.gms.analytics.Tracker tracker = new com.google.android.gms.analytics.Tracker();
        api.tagObject(tracker, 3);
        api.tagObject(new Object(), 3);
        assertEquals(1, tracker.hits.size());
        assertEquals(byDevice, tracker.hits.get(0).get("&cd3"));
        assertEquals("Init", tracker.hits.get(0).get("&ea"));
        api.forceUpload();
        assertTrue(com.crashlytics.android.Crashlytics.strings.get("UserXUrl")
                .startsWith(base + "console/crash/details?externalId=" + CrashHandler.getReportTag() + "&t="));

        shown.pause();
        assertNull(api.getRecordingUrl());
    }

    @Test
    public void settingsReachWhatTheirReadersRead() {
        api.setVideoEnabled(true);
        api.initialize(app, "test-key", false);
        assertFalse(UserX.isWatermarkEnabled());

        api.setAnalyticsEnabled(false);
        api.setAutoUpload(true);
        api.setSessionTimeout(1500);
        api.setWifiOnly(false);
        api.setCameraEnabled(false);
        api.setLocationTracking(false);
        api.setLogsEnabled(false);
        api.setCrashReportingEnabled(true);
        api.setScreenshotEnabled(true);
        api.setMaxDuration(300);
        api.setBufferSize(4);
        api.setVideoEnabled(true);
        api.setDebugOverlay(false);
        api.setAutoStartOnBoot(false);
        api.setStartOnLaunch(true);
        api.setQuality(5);
        api.setCaptureDelay(250);

        SdkConfig s = UserX.getInstance().settings;
        assertFalse(UserX.isViewDrawFallbackEnabled());
        assertTrue(s.isAnimationTracking());
        assertEquals(1500, s.getRecordingStartDelayMillis());
        assertFalse(UserX.isSessionRunning());
        assertFalse(UserX.isCrashTrackingEnabled());
        assertFalse(UserX.isKeyboardMaskingEnabled());
        assertFalse(UserX.isCaptureDuringTouchEnabled());
        assertTrue(UserX.isSecureWindowMaskingEnabled());
        assertTrue(UserX.isForceViewDrawEnabled());
        assertEquals(300, UserX.getTouchCaptureDelayMillis());
        assertEquals(4, UserX.getMaskBorderSize());
        assertTrue(UserX.isWatermarkEnabled());
        assertFalse(UserX.isDelayCaptureOnTypingEnabled());
        assertFalse(UserX.isSystemKeyTrackingEnabled());
        assertTrue(UserX.isKeepPreviousMaskRectsEnabled());
        assertEquals(5, UserX.getFps());
        assertEquals(250, CaptureSettings.delayMillis);
    }

    /** Disabled capture keeps the capture threads, and their IMAGE lines, out of tests about other lines. */
    static void noCapture() {
        UserX.getApi().stopUpload();
    }

    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }

    /** One field of each event; a "params" object is reduced to its single value. */
    static List<String> values(List<JSONObject> events, String key) throws Exception {
        List<String> found = new ArrayList<>();
        for (JSONObject e : events) {
            Object v = e.get(key);
            found.add(v instanceof JSONObject ? String.valueOf(((JSONObject) v).get(((JSONObject) v).keys().next())) : String.valueOf(v));
        }
        return found;
    }
}

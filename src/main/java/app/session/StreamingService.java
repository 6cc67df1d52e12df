/*
 * Appends session events as JSON through StorageUtils.writeEvent and manages the stream they
 * belong to, identified by the static currentStreamName. ensureStreamName creates a stream name
 * lazily and is called by the current-path getters. A stream ends either through finalizeStream,
 * which pushes closing time and device events and returns the name, or through
 * deleteCurrentStream, which removes its directory. Every push goes through pushEvent, which drops
 * events in manual mode while no recording is in progress, and user events are capped at 500 per
 * UserEventsService counter cycle.
 */
package app.session;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pro.userx.Config;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.server.model.request.ScreenOrientation;
import pro.userx.streaming.events.ActivityStreamEvent;
import pro.userx.streaming.events.BaseStreamEvent;
import pro.userx.streaming.events.CrashStreamEvent;
import pro.userx.streaming.events.DeviceInfoStreamEvent;
import pro.userx.streaming.events.ImageStreamEvent;
import pro.userx.streaming.events.LogStreamEvent;
import pro.userx.streaming.events.ScreenStreamEvent;
import pro.userx.streaming.events.SystemEventStreamEvent;
import pro.userx.streaming.events.TimeInfoStreamEvent;
import pro.userx.streaming.events.TouchStreamEvent;
import pro.userx.streaming.events.UserAttributeAction;
import pro.userx.streaming.events.UserAttributeStreamEvent;
import pro.userx.streaming.events.UserAttributeType;
import pro.userx.streaming.events.UserEventStreamEvent;
import pro.userx.streaming.events.UserIdStreamEvent;
import pro.userx.userattributes.Attribute;

public class StreamingService {
    /**
     * Null means no stream is open. It is set only by ensureStreamName and cleared by
     * finalizeStream and deleteCurrentStream.
     */
    public static String currentStreamName = null;
    /**
     * Reset to 0 whenever a stream name is created or cleared. pushEvent increments it before
     * writing, so failed writes still count.
     */
    public static final AtomicInteger eventCounter = new AtomicInteger(0);

    public static void pushTimeInfoEvent() {
        // Takes the system time, the time offset and the current time together in one event.
        TimeInfoStreamEvent event = new TimeInfoStreamEvent(TimeUtils.getSystemTime(), TimeUtils.getTimeOffset(), TimeUtils.getCurrentTime());
        pushEvent(event);
    }

    /**
     * Returns null and pushes nothing when no stream is open. Otherwise the time-info and
     * device-info events are pushed while currentStreamName is still set, the name and counter are
     * reset, and the old name is returned, which getStreamPath can turn into the stream's
     * directory. shouldUpload is only carried inside the device-info event.
     */
    public static String finalizeStream(Context ctx, boolean shouldUpload) {
        if (currentStreamName == null) {
            UserXLog.debugInfoTagged("StreamingService", "finalize stream with empty stream");
            return null;
        }

        UserXLog.debugInfoTagged("StreamingService", "finalize stream");
        final String streamName = currentStreamName;
        pushTimeInfoEvent();
        DisplaySize ds = DeviceUtils.getDisplaySize(ctx);
        pushEvent(new DeviceInfoStreamEvent(PreferencesStore.getApiKey(), Config.getAppPackageName(), "4.2.4", 258, DeviceUtils.getOsName(), DeviceUtils.getAppVersionName(ctx), DeviceUtils.getDeviceType(), Build.MANUFACTURER, Build.MODEL, DeviceUtils.getCarrierName(ctx), String.valueOf(DeviceUtils.getAppVersionCode(ctx)), Build.VERSION.RELEASE, ds.getWidth(), ds.getHeight(), ds.getDensityDpi(), ds.getXdpi(), ds.getYdpi(), AnalyticsHelper.getGoogleAid(ctx), UserX.getUserId(), PreferencesStore.getExternalId(), PreferencesStore.getThirdPartyIds(), shouldUpload));
        currentStreamName = null;
        eventCounter.set(0);
        return streamName;
    }

    /**
     * Builds the path from the given name only and never opens a stream, unlike
     * getCurrentStreamPath.
     */
    public static String getStreamPath(String streamName) {
        return getStreamsRoot() + "/" + streamName;
    }

    public static void deleteCurrentStream() {
        UserXLog.debugInfoTagged("StreamingService", "deleteCurrentStream requested");
        if (currentStreamName == null) {
            UserXLog.debugInfoTagged("StreamingService", "deleteCurrentStream exit, no session");
            return;
        }

        // The name and counter are cleared first, and the files are then deleted using the saved
        // name.
        final String streamName = currentStreamName;
        currentStreamName = null;
        eventCounter.set(0);

        StorageUtils.deleteRecursively(getStreamPath(streamName));
        UserXLog.debugInfoTagged("StreamingService", "deleteCurrentStream finished, deleted stream name: " + streamName);
    }

    public static void pushTouchEvent(long timestamp, GestureType gestureType, List<TimedPoint> points, String viewPath, String viewTitle, boolean listView, boolean reactNative, ScreenOrientation screenOrientation) {
        pushEvent(new TouchStreamEvent(timestamp, gestureType, points, viewPath, viewTitle, listView, reactNative, screenOrientation));
    }

    public static void pushCrashEvent(String message, String stackTrace, String reportTag) {
        pushEvent(new CrashStreamEvent(message, stackTrace, reportTag));
    }

    public static void pushScreenEvent(String className, String title, DeviceScreenType screenType, boolean manual) {
        pushEvent(new ScreenStreamEvent(className, title, screenType, manual));
    }

    public static void pushUserEvent(String eventId, Map<String, String> eventParams) {
        pushUserEventLimited(eventId, eventParams);
    }

    /**
     * An event is dropped, and not counted, only when the last init was in manual mode and no
     * recording is in process; in every other case the write is attempted. Serialization or write
     * exceptions are logged rather than thrown, and a false write result is only logged.
     */
    public static void pushEvent(BaseStreamEvent streamEvent) {
        if (PreferencesStore.isLastInitInManualMode() && !UserX.getInstance().getSessionState().isRecordingInProcess()) {
            UserXLog.debugInfoTagged("StreamingService", "ignore stream push! sessionRecordingInProcess = false, event: " + streamEvent.toJsonSafe());
            return;
        }

        try {
            eventCounter.incrementAndGet();
            final String eventJson = streamEvent.toJson();
            if (!StorageUtils.writeEvent(eventJson)) {
                UserXLog.debugWarning("StreamingService", "pushEvent with writeResult=false! eventJson: " + eventJson);
            }
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("StreamingService", "Unable to pushEvent", e);
        }
    }

    public static void pushImageEvent(TimestampedId savedImage) {
        // Orientation is read when this is called, not taken from savedImage.
        pushEvent(new ImageStreamEvent(savedImage.getTimestamp(), DeviceUtils.getScreenOrientation(UserX.getApplication())));
    }

    /**
     * All attributes in one call share one timestamp. An attribute is skipped when its value is
     * null, when its name or the string form of its value fails isNotEmpty, or when its type or
     * action doesn't convert; each remaining attribute is pushed as its own event.
     */
    public static void pushUserAttributes(Attribute... attributes) {
        final long timestamp = TimeUtils.getCurrentTime();
        for (Attribute a : attributes) {
            if (!AttributeSanitizer.isNotEmpty(a.getName())) continue;
            if (a.getValue() == null) continue;
            if (!AttributeSanitizer.isNotEmpty(String.valueOf(a.getValue()))) continue;
            final String name = AttributeSanitizer.truncate(a.getName(), 100);
            // The name and the value are cut to 100 characters.
            final String value = AttributeSanitizer.truncate(String.valueOf(a.getValue()), 100);
            UserAttributeType type = UserAttributeType.convert(a.getType());
            if (type == null) {
                UserXLog.debugInfoTagged("StreamingService", "user attribute with empty type! Name: " + name);
                continue;
            }

            UserAttributeAction action = UserAttributeAction.convert(a.getAction());
            if (action == null) {
                UserXLog.debugInfoTagged("StreamingService", "user attribute with empty action! Name: " + name);
                continue;
            }
            pushEvent(new UserAttributeStreamEvent(timestamp, type, name, value, action));
        }
    }

    public static String getScreensFilePath(String streamName) {
        return getStreamsRoot() + "/" + streamName + "/screens.bin";
    }

    /**
     * The new name is the decimal form of TimeUtils.getSystemTime, so a reading of 12345 gives the
     * stream 12345. The counter is reset only when a name is created.
     */
    public static void ensureStreamName() {
        if (currentStreamName == null) {
            currentStreamName = String.valueOf(TimeUtils.getSystemTime());
            eventCounter.set(0);
        }
    }

    public static void pushSystemEventEntry(String eventId, String key, String value) {
        // Wraps the single key and value in a new map.
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        pushEvent(new SystemEventStreamEvent(TimeUtils.getCurrentTime(), eventId, params));
    }

    public static void pushSystemEventWithMap(String eventId, Map<String, String> params) {
        pushEvent(new SystemEventStreamEvent(TimeUtils.getCurrentTime(), eventId, params));
    }

    public static int getEventCount() {
        return eventCounter.get();
    }

    public static String getMetaFilePath(String streamName) {
        return getStreamsRoot() + "/" + streamName + "/meta.stream";
    }

    /**
     * The counter is read once, so the limit event fires on the push that brings it to 500. For
     * example, at 499 the event is pushed, the counter becomes 500 and USER_EVENTS_LIMIT is
     * pushed; at 500 or more nothing is pushed. checkSessionTimeout resets the counter.
     */
    public static void pushUserEventLimited(String eventId, Map<String, String> eventParams) {
        int userEventCount = UserEventsService.getCounter();
        if (userEventCount >= 500) {
            return;
        }

        pushEvent(new UserEventStreamEvent(0L, eventId, eventParams));
        UserEventsService.incrementCounter();
        userEventCount++;
        if (userEventCount == 500) {
            pushSystemEventNamed("USER_EVENTS_LIMIT");
        }
    }

    /**
     * Calling this opens a stream when none exists, and the result equals getStreamPath of the
     * current name.
     */
    public static String getCurrentStreamPath() {
        ensureStreamName();
        return Config.getStorageDir() + "/streams/" + currentStreamName;
    }

    public static void pushActivityResume(String activityId) {
        pushEvent(new ActivityStreamEvent(TimeUtils.getCurrentTime(), activityId, RecorderState.RESUME));
    }

    /**
     * Same path and same side effect as getCurrentStreamPath.
     */
    public static String getActiveStreamPath() {
        ensureStreamName();
        return Config.getStorageDir() + "/streams/" + currentStreamName;
    }

    public static void pushSystemEventNamed(String eventId) {
        pushEvent(new SystemEventStreamEvent(TimeUtils.getCurrentTime(), eventId, null));
    }

    public static String getStreamsRoot() {
        return Config.getStorageDir() + "/streams";
    }

    public static void pushUserId(String userId) {
        pushEvent(new UserIdStreamEvent(userId));
    }

    public static void pushActivityPause() {
        // Pause events carry a null activity id, while resume events carry the id passed in.
        pushEvent(new ActivityStreamEvent(TimeUtils.getCurrentTime(), null, RecorderState.PAUSE));
    }

    public static void pushLogEvent(String logData) {
        pushEvent(new LogStreamEvent(TimeUtils.getCurrentTime(), logData));
    }

    /**
     * Counts an event without writing anything.
     */
    public static void incrementEventCounter() {
        eventCounter.incrementAndGet();
    }
}

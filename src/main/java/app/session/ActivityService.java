/*
 * Tracks the foreground activity in static state that every caller shares. onActivityResumed and
 * onActivityPaused record holders from lifecycle callbacks. findCurrentActivity returns the
 * current holder while it is fresh or still unpaused. Otherwise it scans the framework's activity
 * records by reflection, skips an activity paused moments ago, and caches what it finds.
 * getWindowInfo reads window-manager internals of the current activity by reflection and caches
 * them on its holder until clearWindowInfo runs or the holder is replaced.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class ActivityService {

    /**
     * Replaced on resume or after a reflective scan; cleared when its activity pauses or fails the
     * liveness check.
     */
    public static ActivityHolder currentHolder;
    /**
     * Only the name and time are set; it lets the scan skip a just-paused activity for 300 ms.
     */
    public static ActivityHolder pausedHolder;
    public static String activityId;

    /**
     * Unwraps the ContextWrapper chain through getBaseContext until an Activity appears; returns
     * null at an Application, at a context that is not a wrapper, or at a null base.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        Context baseContext = context;
        while (!(baseContext instanceof Activity)) {
            if ((baseContext instanceof ContextWrapper) && !(baseContext instanceof Application)) {
                baseContext = ((ContextWrapper) baseContext).getBaseContext();
                if (baseContext == null) {
                    return null;
                }
            } else {
                return null;
            }
        }

        return (Activity) baseContext;
    }

    public static View getRootView(Activity activity) {
        // Returns the first child of the content frame, or null while the window is still being
        // built (peekDecorView builds nothing) or the frame is empty.
        View decor = activity.getWindow().peekDecorView();
        ViewGroup content = decor == null ? null : decor.findViewById(android.R.id.content);
        return content == null ? null : content.getChildAt(0);
    }

    public static void generateActivityId() {
        activityId = DeviceUtils.generateId();
        UserXLog.debugInfoTagged("ActivityService", "new activityId generated: " + activityId);
    }

    public static Activity findCurrentActivity() {
        try {
            if (currentHolder != null) {
                Object target = currentHolder.getTarget();
                if (currentHolder.isResumed() || target != null) {
                    // A holder confirmed under 50 ms ago is returned without further checks; abs
                    // also covers resume holders, whose time lies 30 ms in the future.
                    if (Math.abs(System.currentTimeMillis() - currentHolder.getTime()) < 50) {
                        TimeUtils.reset();
                        return currentHolder.getActivity();
                    }

                    // Resumed holders are trusted as they are; otherwise the record's paused field
                    // decides, and refreshing the time opens a new 50 ms window. An exception here
                    // jumps to the scan without clearing the holder.
                    if (currentHolder.isResumed() || !((Boolean) ReflectionUtils.getFieldValue("paused", target))) {
                        currentHolder.setTime(System.currentTimeMillis());
                        TimeUtils.reset();
                        return currentHolder.getActivity();
                    }
                }

                // Reached when the holder is neither resumed nor backed by a record, or when its
                // record reports paused.
                currentHolder = null;
            }
        } catch (Throwable ignored) {
        }

        try {
            // Fallback: gets the ActivityThread through its static currentActivityThread method,
            // then reads its mActivities map of activity records.
            Object /* ActivityThread */ activityThread = ReflectionUtils.findMethodInClass("currentActivityThread", ReflectionUtils.getClassByName("android.app.ActivityThread")).invoke(null);
            Map activities = (Map) ReflectionUtils.getFieldValue("mActivities", activityThread);
            if (activities != null && !activities.isEmpty()) {
                for (Object value : activities.values()) {
                    // The first record that is not paused and has a non-null activity wins; the
                    // map's iteration order decides among several.
                    if (!((Boolean) ReflectionUtils.getFieldValue("paused", value))) {
                        Activity activity = (Activity) ReflectionUtils.getFieldValue("activity", value);
                        if (activity != null) {
                            // Skips a record named like an activity paused under 300 ms ago, so
                            // a closing activity is not picked again.
                            if (pausedHolder != null && DeviceUtils.isSameName(pausedHolder.getActivityName(), activity.toString())
                                    && System.currentTimeMillis() - pausedHolder.getTime() < 300) {
                                continue;
                            }

                            TimeUtils.reset();
                            // The record is kept as target so later calls can recheck its paused
                            // field; resumed is false.
                            currentHolder = new ActivityHolder(System.currentTimeMillis(), value, activity, activity.toString(), false);
                            UserXLog.debugInfoTagged("ActivityService", "activity found " + activity);
                            return activity;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Null when no record qualifies or the reflection throws.
        return null;
    }

    public static void onActivityPaused(Activity activity) {
        // Stores the pause time and name first so the scan can skip this activity for 300 ms; the
        // identity check clears the current holder only for this same instance.
        pausedHolder = new ActivityHolder(System.currentTimeMillis(), null, null, activity.toString(), false);
        if (currentHolder != null && currentHolder.getActivity() != null && activity == currentHolder.getActivity()) {
            currentHolder = null;
            UserXLog.debugInfoTagged("ActivityService", "activityHolder cleared");
        }
    }

    public static boolean isOverlayAttached(Context context) {
        return false;
    }

    public static TripleHolder getWindowInfo() {
        if (currentHolder != null && currentHolder.getActivity() != null) {
            TripleHolder tripleHolder = currentHolder.getWindowInfo();
            // Rebuilds when nothing is cached or the cached triple reports itself incomplete, then
            // stores the result on the holder.
            if (tripleHolder == null || tripleHolder.isIncomplete()) {
                Object mGlobal;
                // The field name depends on the API level: mWindowManager up to API 16, mGlobal
                // after that; mRoots and mParams are then read from that object.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    mGlobal = ReflectionUtils.getFieldValue("mWindowManager", currentHolder.getActivity().getWindowManager());
                } else {
                    mGlobal = ReflectionUtils.getFieldValue("mGlobal", currentHolder.getActivity().getWindowManager());
                }

                Object mRoots = ReflectionUtils.getFieldValue("mRoots", mGlobal);
                Object mParams = ReflectionUtils.getFieldValue("mParams", mGlobal);

                tripleHolder = new TripleHolder(mGlobal, mRoots, mParams);
                currentHolder.setWindowInfo(tripleHolder);
            }

            return tripleHolder;
        }

        return null;
    }

    public static void onActivityResumed(Activity activity) {
        try {
            // Time is set 30 ms ahead, so the 50 ms check returns this holder unchecked until
            // about 80 ms after resume: at +79 ms, |79 - 30| = 49.
            currentHolder = new ActivityHolder(System.currentTimeMillis() + 30, null, activity, activity.toString(), true);
        } catch (Throwable ignored) {
        }
    }

    public static String getActivityId() {
        return activityId;
    }

    /**
     * Drops only the cached triple, so the next getWindowInfo reads it again from the window
     * manager.
     */
    public static void clearWindowInfo() {
        if (currentHolder == null) {
            return;
        }
        currentHolder.setWindowInfo(null);
    }
}

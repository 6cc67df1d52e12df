/*
 * Drives session recording from the Android activity lifecycle. It counts resumed activities to
 * tell an activity switch apart from the app going to the background. On each resume it starts
 * tracking, checks for a session timeout and hooks the current activity. Hooking means wrapping
 * each visible window's Window.Callback in a TouchTracker (700 ms after the resume and again on
 * every TimerHelper tick), registering a screenshot watcher and, from API 24, attaching a
 * frame-metrics listener. onActivityPaused undoes those hooks and records lastPauseTime for the
 * next resume to measure against, and shutdown blocks window hooking until clearSuspended is
 * called.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Time of the last pause from TimeUtils.getCurrentTime. It stays 0 until the first pause or
     * after resetLastPauseTime, and both checkSessionTimeout and the config check in
     * onActivityResumed measure their gap from it.
     */
    public long lastPauseTime = 0L;
    /**
     * Set by shutdown and cleared by clearSuspended. While it is true, installWindowCallbacks
     * returns at once, so neither the delayed install check nor a timer tick wraps any window.
     */
    public boolean suspended = false;
    /**
     * Set on every resume and cleared only by shutdown, not by a pause, so isResumed reports
     * whether a resume has happened since the last shutdown.
     */
    public boolean resumed;

    /**
     * Weak references to every TouchTracker installed, so that removeWindowCallbacks can reach
     * them on pause or shutdown without this list keeping them reachable.
     */
    public final List<WeakReference<TouchTracker>> windowCallbacks = new ArrayList<>();
    /**
     * Resumes minus pauses. Reaching 0 on a pause schedules backgroundTask, and returning to 1 on
     * a resume decides whether to cancel it.
     */
    public int activeActivityCount = 0;
    /**
     * Starts true, so the very first resume only clears the flag instead of cancelling a
     * backgroundTask that was never posted.
     */
    public boolean inBackground = true;
    /**
     * Created lazily by getScreenshotWatch and dropped after unregistering on pause and on
     * shutdown, so each resume gets a fresh instance.
     */
    public ScreenshotWatcher screenshotWatch;

    /**
     * Runs 700 ms after postInstallCheck. If no current activity is known yet, it queues itself
     * again, so it keeps retrying until an activity exists and then installs the window callbacks.
     */
    public final Runnable installCheckTask = new Runnable() {
        public void run() {
            final Activity a = ActivityService.findCurrentActivity();
            if (a == null) {
                ActivityLifecycleTracker.runInstallCheck(ActivityLifecycleTracker.this);
            } else {
                ActivityLifecycleTracker.runInstallCallbacks(ActivityLifecycleTracker.this);
            }
        }
    };

    /**
     * Posted 2000 ms after the count of resumed activities drops to 0, and removed if another
     * activity resumes first. When it does run, handleAppBackground decides again from the count
     * at that moment.
     */
    public final Runnable backgroundTask = new Runnable() {
        public void run() {
            ActivityLifecycleTracker.runBackgroundCheck(ActivityLifecycleTracker.this);
        }
    };

    public static void runInstallCheck(ActivityLifecycleTracker tracker) {
        tracker.postInstallCheck();
    }

    public static void runInstallCallbacks(ActivityLifecycleTracker tracker) {
        tracker.installWindowCallbacks();
    }

    public static void runBackgroundCheck(ActivityLifecycleTracker tracker) {
        tracker.handleAppBackground();
    }

    /**
     * Returns the cached watcher, or builds one on the activity's ContentResolver whose listener
     * reports every screenshot through SystemEvents.onScreenShot and ignores the event details. If
     * construction throws, the failure is logged, nothing is cached and null is returned, so the
     * next call tries again.
     */
    public final ScreenshotWatcher getScreenshotWatch(Activity activity) {
        if (screenshotWatch != null) return screenshotWatch;
        try {
            ScreenshotWatcher.ScreenshotListener listener = new ScreenshotWatcher.ScreenshotListener() {
                @Override
                public void onScreenshot(TimedEvent event) {
                    SystemEvents.onScreenShot();
                }
            };

            screenshotWatch = new ScreenshotWatcher(activity.getContentResolver(), listener);
            return screenshotWatch;
        } catch (Exception e) {
            UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "Unable to instantiate ScreenshotWatch! Msg: " + e.getMessage());
        }

        return null;
    }

    /**
     * Every delayed task is posted through this one main-looper handler. removeCallbacks in
     * onActivityResumed can cancel backgroundTask only because posting and removal use the same
     * handler and the same Runnable instance.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing while suspended or when no current activity is known.
     */
    public final void installWindowCallbacks() {
        if (suspended) return;

        try {
            final Activity a = ActivityService.findCurrentActivity();
            if (a == null) return;

            final List<WindowInfo> windowInfos = ViewUtils.getVisibleWindowInfos(a);
            for (WindowInfo wInfo : windowInfos) {
                final View v = wInfo.getView();
                // Popup windows get per-view touch listeners instead of a wrapped callback.
                if (ViewUtils.isPopupWindow(v)) {
                    PopupMenuTouchListener.attachTouchListeners(v, wInfo.getBounds());
                    UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "PopupMenuTouchListener installed");
                    continue;
                }

                // The Window is read from the root view's mWindow field, with the field named
                // this$0 as a fallback. Views where neither field yields a Window are skipped.
                Object windowObj = ReflectionUtils.getFieldValue("mWindow", v);
                if (windowObj == null) windowObj = ReflectionUtils.getFieldValue("this$0", v);
                if (!(windowObj instanceof Window)) continue;

                final Window w = (Window)windowObj;
                final Window.Callback origCallback = w.getCallback();
                final Object appName = ReflectionUtils.getFieldValue("mAppName", w);
                // Already-wrapped windows are skipped, which stops the repeated calls from
                // postInstallCheck and from every timer tick from wrapping a wrapper.
                if (origCallback instanceof TouchTracker) continue;
                // When mAppName can be read, it must end with the current activity's class name,
                // so windows of other activities are left alone. When it can't be read, the window
                // is wrapped anyway.
                if (appName != null && !appName.toString().endsWith(a.getClass().getName())) continue;

                // The tracker delegates to the original callback, and the weak reference lets
                // removeWindowCallbacks restore that callback later.
                final TouchTracker tt = new TouchTracker(a, origCallback);
                windowCallbacks.add(new WeakReference<TouchTracker>(tt));
                w.setCallback(tt);
                UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "WindowCallback installed, originalClassName: " + origCallback.getClass().getName());
            }

            // Runs after the loop even when nothing new was wrapped.
            UserX.getInstance().getScreenRecorder().onWindowsUpdated();
        } catch (Throwable t) {
            UserXLog.debugException("UserXActivityLifecycleCallbacks", t);
        }
    }

    /**
     * Null until setupFrameMetrics runs on API 24 or later. While it is null, a resume attaches
     * nothing and removeFrameMetricsListener returns early.
     */
    public Window.OnFrameMetricsAvailableListener frameMetricsListener = null;
    /**
     * Detaches the previous listener from the current activity before replacing it, because
     * removeFrameMetricsListener can only detach the instance held in the field. The enabled flag
     * is captured in the new listener, so changing it needs another call, and the listener is
     * attached only at the next onActivityResumed.
     */
    public void setupFrameMetrics(final boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            removeFrameMetricsListener(ActivityService.findCurrentActivity());
            frameMetricsListener = new Window.OnFrameMetricsAvailableListener() {
                @Override
                public void onFrameMetricsAvailable(Window window, FrameMetrics metrics, int dropCountSinceLastInvocation) {
                    try {
                        // Every frame notifies the screen recorder. ANIMATION_DURATION is
                        // forwarded only if enabled was true at setup, and any exception is logged
                        // so it never leaves the callback.
                        UserX.getInstance().getScreenRecorder().onFrameAvailable();

                        if (enabled) {
                            UserX.getInstance().getScreenRecorder().onAnimationDuration(metrics.getMetric(FrameMetrics.ANIMATION_DURATION));
                        }
                    } catch (Exception e) {
                        UserXLog.debugErrorWithThrowable("UserXActivityLifecycleCallbacks", "Err in onFrameMetricsAvailable! Msg: " + e.getMessage(), e);
                    }
                }
            };
        }
    }

    /**
     * A null activity or a missing listener makes this a no-op, and a failed removal is only
     * logged.
     */
    public final void removeFrameMetricsListener(Activity activity) {
        if (activity == null || frameMetricsListener == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsListener);
                UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "onFrameMetricsAvailableListener removed");
            }
        } catch (Exception e) {
            UserXLog.debugError("UserXActivityLifecycleCallbacks", "unable to removeOnFrameMetricsAvailableListener! Msg: " + e.getMessage());
        }
    }

    /**
     * Sets the flag without notifying anyone. Setting true makes handleAppBackground skip its
     * onGoToBackground call, and setting false makes the next first resume cancel backgroundTask
     * instead of only clearing the flag.
     */
    public void setInBackground(boolean isInBackground) {
        inBackground = isInBackground;
    }

    /**
     * A gap of more than 3000 between now and lastPauseTime, in TimeUtils.getCurrentTime units,
     * starts a new session: it stops recording, creates a new activity id and resets the
     * user-event counter that StreamingService caps at 500. For example, a pause at 10000 and a
     * check at 14000 give 4000 and return true, while a check at 12500 gives 2500 and returns
     * false. With lastPauseTime at 0, the gap is the current time itself.
     */
    public final boolean checkSessionTimeout() {
        if (TimeUtils.getCurrentTime() - lastPauseTime > 3000L) {
            UserX.getInstance().forceStop();
            ActivityService.generateActivityId();
            UserEventsService.resetCounter();
            return true;
        }

        return false;
    }

    public void resetLastPauseTime() {
        lastPauseTime = 0L;
    }

    /**
     * Acts only if no activity resumed during the delay and the app isn't already marked as in the
     * background, so the notification is sent once per trip to the background. For example, if one
     * activity pauses (count 1 to 0) and none resumes within 2000 ms, this sets inBackground and
     * calls onGoToBackground with TRIM_MEMORY_UI_HIDDEN.
     */
    public final void handleAppBackground() {

        if (activeActivityCount == 0) {
            UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "looks like app in background");

            if (!inBackground) {
                inBackground = true;
                UserX.getInstance().onGoToBackground(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            }
        }
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Only builds the screenshot watcher; registering it happens on resume.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        UserXLog.debugError("UserXActivityLifecycleCallbacks", "onActivityCreated " + activity.getClass());
        getScreenshotWatch(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "onActivityDestroyed " + activity.getClass());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When the last resumed activity pauses, the background check is scheduled rather than
        // run, so a resume within 2000 ms can cancel it.
        --activeActivityCount;
        if (activeActivityCount == 0) mainHandler.postDelayed(backgroundTask, 2000L);

        UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "onActivityPaused " + activity.getClass());

        FragmentsService.clear();
        ActivityService.onActivityPaused(activity);
        StreamingService.pushActivityPause();

        // The watcher is unregistered and dropped, so the next resume builds and registers a new
        // one.
        try {
            if (screenshotWatch != null) {
                screenshotWatch.unregister();
                screenshotWatch = null;
            };
        } catch (Throwable e) {
            UserXLog.debugError("UserXActivityLifecycleCallbacks", "Unable to unregister screenshot watcher! " + e.getMessage());
        }

        // The next resume measures its session timeout from this time.
        lastPauseTime = TimeUtils.getCurrentTime();
        removeWindowCallbacks();
        TimerHelper.getInstance().stop();
        // Uses the pausing activity because the listener was added to that activity's window on
        // resume.
        removeFrameMetricsListener(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // On the first resumed activity, the flag is simply cleared if the app was marked as in
        // the background (or this is the first resume). Otherwise a backgroundTask from the
        // preceding pause may be pending and is cancelled. For example, if A pauses (1 to 0, task
        // posted) and B resumes 300 ms later (0 to 1, inBackground still false), the task is
        // removed and no background event fires.
        ++activeActivityCount;
        if (activeActivityCount == 1) {
            if (inBackground) inBackground = false;
            else mainHandler.removeCallbacks(backgroundTask);
        }

        ApiService.setShouldContinue(false);
        UserXLog.debugError("UserXActivityLifecycleCallbacks", "onActivityResumed " + activity.getClass());

        // Stays false when tracking does not start, which also skips the config refresh below.
        boolean sessionTimedOut = false;
        resumed = true;
        ActivityService.onActivityResumed(activity);
        final UserX serviceInstance = UserX.getInstance();

        if (serviceInstance.startTracking()) {
            serviceInstance.startVideoRecording();
            // Checked before pushActivityResume so that, after a timeout, the resume event carries
            // the activity id that checkSessionTimeout has just created.
            sessionTimedOut = checkSessionTimeout();
            StreamingService.pushActivityResume(ActivityService.getActivityId());
            postInstallCheck();
            DeviceScreenObserverService.onActivityScreen(activity);
            FragmentsService.updateFragmentManager(activity);

            try {
                // getScreenshotWatch returns null when construction fails, so register is called
                // only on a non-null result.
                if (getScreenshotWatch(activity) != null) screenshotWatch.register();
            } catch (Throwable e) {
                UserXLog.debugError("UserXActivityLifecycleCallbacks", "Unable to register screenshot watcher! " + e.getMessage());
            }
            // Each tick re-runs installWindowCallbacks, which picks up windows that appear after
            // the first install.
            TimerHelper.getInstance().start(new TimerHelper.TickListener() {
                @Override
                public void onTick() {
                    ActivityLifecycleTracker.runInstallCallbacks(ActivityLifecycleTracker.this);
                }
            });
            // Attached only if setupFrameMetrics built a listener. Frame callbacks go to a Handler
            // on the thread running this method.
            if (frameMetricsListener != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        activity.getWindow().addOnFrameMetricsAvailableListener(frameMetricsListener, new Handler());
                        UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "onFrameMetricsAvailableListener installed, " + (frameMetricsListener == null ? "null" : "not null"));
                    }
                } catch (Exception e) {
                    UserXLog.debugErrorWithThrowable("UserXActivityLifecycleCallbacks", "unable to addOnFrameMetricsAvailableListener!", e);
                }
            }

            DeviceScreenObserverService.registerHeldScreen();
        }

        // Configs are refreshed only after a timeout with a pause gap above 20000, and only when
        // no config request was ever stamped (0) or the last stamp is more than 20000 old by
        // TimeUtils.getSystemTime. For example, a pause at 100000 and a resume at 125000 give
        // 25000, so with a stamp of 0 the configs are downloaded. A gap of 5000 still times out
        // the session but skips the download.
        if (sessionTimedOut && TimeUtils.getCurrentTime() - lastPauseTime > 20000L) {
            long lastConfigsRequest = PreferencesStore.getLastConfigsRequestStamp();
            if (lastConfigsRequest == 0L || TimeUtils.getSystemTime() - lastConfigsRequest > 20000L) {
                UserX.getInstance().downloadConfigs();
                TimerHelper.syncTime(false);
            }
        }

        // Runs on every resume, whether or not tracking started.
        DeviceScreenObserverService.refreshDisplaySize(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        UserXLog.debugError("UserXActivityLifecycleCallbacks", "onActivityStarted " + activity.getClass());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        UserXLog.debugInfoTagged("UserXActivityLifecycleCallbacks", "onActivityStopped " + activity.getClass());
        // A stop while the overlay check reports true for this activity is recorded as a Home
        // press.
        if (ActivityService.isOverlayAttached(activity)) {
            SystemEvents.onHomePressed();
        }
    }

    /**
     * Handler keeps duplicates, so each call queues another run and leaves any pending ones in
     * place.
     */
    public final void postInstallCheck() {
        mainHandler.postDelayed(installCheckTask, 700L);
    }

    /**
     * Restores each live tracker's original callback through resetCallback and clears its
     * reference. Entries whose tracker was already collected are removed from the list as well.
     */
    public final void removeWindowCallbacks() {
        final Iterator<WeakReference<TouchTracker>> iterator = windowCallbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<TouchTracker> ttWeak = null;
            try {
                ttWeak = iterator.next();

                if (ttWeak != null && ttWeak.get() != null) {
                    ttWeak.get().resetCallback();
                    ttWeak.clear();
                }
            } catch (Exception e) {
                // A failure on one entry is logged, and the loop continues with the rest.
                UserXLog.debugWarning("UserXActivityLifecycleCallbacks", "removeCallback err! Msg: " + e.getMessage());
            }
            if (ttWeak != null) iterator.remove();
        }
    }

    /**
     * Clears resumed, sets suspended and tears down the same hooks as a pause, taking the
     * frame-metrics window from the current activity. activeActivityCount, inBackground and
     * pending delayed tasks are left as they are, and a pending installCheckTask installs nothing
     * while suspended is set.
     */
    public void shutdown() {
        resumed = false;
        suspended = true;

        FragmentsService.clear();
        try {
            if (screenshotWatch != null) {
                screenshotWatch.unregister();
                screenshotWatch = null;
            };
        } catch (Throwable e) {
            UserXLog.debugError("UserXActivityLifecycleCallbacks", "Unable to unregister screenshot watcher! " + e.getMessage());
        }

        removeWindowCallbacks();
        TimerHelper.getInstance().stop();
        removeFrameMetricsListener(ActivityService.findCurrentActivity());
    }

    /**
     * Lets installWindowCallbacks work again; it installs nothing by itself.
     */
    public void clearSuspended() {
        suspended = false;
    }
}

/*
 * Captures the current activity's screen on a polling loop that repeats every 100 ms, and also on
 * demand through requestCapture. The updating flag allows one capture at a time: tryRecord claims
 * it, and it is cleared when no capture is due, when no activity is found, after the capture, or
 * when handling throws.
 */
package app.session;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.Event;
import pro.userx.EventType;

class ObserverRecorder extends AbstractRecorder {
    private final ScheduledExecutorService executor =
            Executors.newScheduledThreadPool(1);
    /**
     * True while a capture is claimed; for async captures it stays set until the spawned thread
     * finishes recordCurrentActivity.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    private final Event redrawEvent = new Event(EventType.REDRAW, 0);
    private boolean running = false;
    private final AtomicLong lastFrameDrawnTime = new AtomicLong(0L);
    /**
     * The first run happens on the thread started by init; each run then schedules the next one on
     * the executor 100 ms later, for as long as running is true.
     */
    private final Runnable pollTask = new Runnable() {
        @Override public void run() {
            tryRecord(false, false);
            if (running) {
                executor.schedule(pollTask, 100, TimeUnit.MILLISECONDS);
            }
        }
    };
    private final Runnable redrawTask = new Runnable() {
        @Override public void run() {
            recordCurrentActivity();
        }
    };

    ObserverRecorder() {
        super(true);
    }

    @Override
    public void delayCaptureUntil(long time) {
        captureNotBefore.set(time);
    }

    @Override
    public Event findFrame(long timestamp) {
        // The same REDRAW event is returned for every timestamp.
        return redrawEvent;
    }

    @Override
    public void onFrameDrawn() {
        lastFrameDrawnTime.set(TimeUtils.now());
    }

    @Override
    public void requestCapture() {
        // Forces a capture on a separate thread while the loop runs; it is skipped while capture is
        // disabled or if another capture still holds the updating flag.
        if (running) tryRecord(true, true);
    }

    @Override
    public void init() {
        if (running) {
            return;
        }
        running = true;
        new Thread(pollTask).start();
    }

    @Override
    public void release() {
        executor.shutdown();
        running = false;
    }

    private void tryRecord(boolean forceSend, boolean async) {
        if (updating.compareAndSet(false, true)) {
            try {
                handleRecord(forceSend, async);
            } catch (Exception e) {
                UserXLog.debugException("ObserverRecorder", e);
                updating.set(false);
            }
        }
    }

    private void handleRecord(boolean forceSend, boolean async) {
        // && binds tighter than ||, so a forced request skips shouldRecord only while capture is
        // enabled; otherwise the usual timing checks decide.
        if (forceSend && !UserX.isScreenCaptureDisabled() || shouldRecord(TimeUtils.now())) {
            if (async) {
                new Thread(redrawTask).start();
            } else {
                recordCurrentActivity();
            }
        } else {
            updating.set(false);
        }
    }

    private boolean shouldRecord(long timestamp) {

        if (UserX.isScreenCaptureDisabled()) {
            return false;
        }
        // Timestamps before captureNotBefore are skipped; delayCaptureUntil and the pending branch
        // below move that bound.
        if (timestamp < captureNotBefore.get()) {
            return false;
        } else if (animationDuration.get() > 100000L) {
            delayCaptureUntil(TimeUtils.now() + 50L);
            animationDuration.set(-1L);
            return false;
        }
        if (!surfaceDetected.get()) {
            // Without a surface, capture is skipped while the last capture is under 3 s old but
            // more than 3 s away from the last drawn frame. For example, lastCaptureTime 10000,
            // lastFrameDrawnTime 5000 and now 11000 give diff 5000 and age 1000, so this returns
            // false.
            final long diff = Math.abs(lastCaptureTime.get() - lastFrameDrawnTime.get());
            final boolean shouldStop = TimeUtils.now() - lastCaptureTime.get() < 3000L && diff > 3000L;
            if (shouldStop) {
                return false;
            }
        }

        return isTimeToRecord(timestamp);
    }

    private void recordCurrentActivity() {
        try {
            final Activity currentActivity = ActivityService.findCurrentActivity();
            // Clears the flag before returning, because this return skips the reset at the end.
            if (null == currentActivity) {
                updating.set(false);
                return;
            }
            captureScreen(currentActivity, false, false);
        } catch (Exception e) {
            UserXLog.debugException("ObserverRecorder", e);
        }
        updating.set(false);
    }
}

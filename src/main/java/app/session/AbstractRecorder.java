/*
 * Captures one recording frame of an activity when a chain of checks allows it, and leaves frame
 * scheduling to subclasses through the abstract findFrame, delayCaptureUntil, requestCapture,
 * onFrameDrawn, init and release. captureScreen refills the shared screens list through
 * DeviceScreenObserverService.observeScreens, which also updates the tracked screen. It then gives
 * up on touch tracking, a null frame from findFrame, low storage, a slow or missing main-thread
 * frame, or a running fragment transition. Otherwise it stamps lastCaptureTime and saves a
 * screenshot, feeding the previous image path into the next save. The atomic fields are written by
 * the main-thread frame callback and read by the capturing thread.
 */
package app.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import pro.userx.Event;

public abstract class AbstractRecorder {
    /**
     * Reused on every capture: cleared, refilled by the observer, scanned for SurfaceViews and
     * passed to the screenshot call.
     */
    public final List<WindowInfo> screens = new ArrayList<>();
    public final AtomicLong lastFrameTime = new AtomicLong(0);
    public final AtomicLong lastCaptureTime = new AtomicLong(0);
    public final AtomicLong captureNotBefore = new AtomicLong(0);
    /**
     * -1 means no animation duration is set; setAnimationDuration stores one, and each capture
     * that passes all checks resets it to -1.
     */
    public final AtomicLong animationDuration = new AtomicLong(-1);
    public final boolean checkSurfaces;

    public String lastImagePath = null;
    /**
     * Cached stream storage size and the time it was read, so hasEnoughSpace queries storage at
     * most about every 10 seconds while the size is non-zero.
     */
    public long usedSpace = 0;
    public long usedSpaceCheckTime = 0;
    public final AtomicBoolean surfaceDetected = new AtomicBoolean(false);

    public AbstractRecorder(final boolean checkSurfaces) {
        this.checkSurfaces = checkSurfaces;
    }

    public void captureScreen(final Activity activity, boolean waitFrameRender, boolean onMainThread) throws InterruptedException {
        screens.clear();
        try {
            // A failure here is only logged; the capture goes on with whatever windows were added
            // before it.
            DeviceScreenObserverService.observeScreens(activity, screens);
        } catch (Exception e) {
            UserXLog.debugErrorWithThrowable("AbstractRecorder", "Unable to observe screens!", e);
        }
        if (checkSurfaces) {
            // Reset before the scan so the flag describes only this capture's windows; the loop
            // stops at the first window holding a SurfaceView.
            surfaceDetected.set(false);
            for (WindowInfo screen : screens) {
                if (ViewUtils.findFirstViewOfClass(screen.getView(), SurfaceView.class) != null) {
                    surfaceDetected.set(true);
                    break;
                }
            }
        }

        boolean skipImageCapturing = false;
        // While touch tracking is active, capture is skipped unless capture during touches is on.
        // A WebView without scroll tracking always skips it.
        if (TouchTracker.isActive()) {
            skipImageCapturing = !UserX.isCaptureDuringTouchEnabled();
            if (!WebViewElementTracker.isScrollTrackingEnabled()
                    && WebViewElementTracker.getWebView(activity) != null) {
                skipImageCapturing = true;
            }
        }
        if (skipImageCapturing)
            return;

        // One tick serves both the frame lookup and lastCaptureTime, so isTimeToRecord measures
        // from the moment findFrame was asked about.
        final long imageTick = TimeUtils.now();
        final Event found = findFrame(imageTick);
        if (found == null)
            return;

        if (!hasEnoughSpace()) {
            UserXLog.debugInfoTagged("AbstractRecorder", "Not enough free space to record session!");
            SystemEvents.sendScreenCaptureSkipped();
            return;
        }

        final CountDownLatch frameRenderLatch = new CountDownLatch(1);
        // Starts at Integer.MAX_VALUE, which stays in place and shows in the log when no frame
        // callback runs within the wait.
        final AtomicInteger frameDuration = new AtomicInteger(Integer.MAX_VALUE);
        if (waitFrameRender) {
            // Choreographer.getInstance is bound to the calling looper thread, so the callback is
            // registered from the main looper and fires on the main thread's next frame.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                        @Override
                        public void doFrame(long frameTimeNanos) {
                            long frameTime = TimeUnit.MILLISECONDS.convert(frameTimeNanos, TimeUnit.NANOSECONDS);
                            // The first frame ever seen has no predecessor and counts as duration
                            // 0, so it is never slow; otherwise, for example, a frame at 1016 ms
                            // after one at 1000 ms gives 16.
                            if (lastFrameTime.get() == 0)
                                frameDuration.set(0);
                            else
                                frameDuration.set((int) (frameTime - lastFrameTime.get()));
                            lastFrameTime.set(frameTime);
                            frameRenderLatch.countDown();
                        }
                    });
                }
            });
        } else {
            frameDuration.set(0);
        }

        // The && skips the wait entirely when waitFrameRender is false; await returns false if no
        // frame arrives within 3000 ms.
        boolean awaitedFrameLatch = waitFrameRender && frameRenderLatch.await(3000, TimeUnit.MILLISECONDS);
        // Skips on timeout or on a slow frame, for example at 2 fps a 760 ms gap exceeds the 750
        // ms limit.
        if (waitFrameRender && (!awaitedFrameLatch || isSlowRendering(frameDuration.get()))) {
            UserXLog.debugInfoTagged("AbstractRecorder", "Skip screen capture! Slow rendering, frame dur: " + frameDuration.get());
            return;
        }

        if (FragmentsService.isFragmentTransitionRunning(activity))
            return;

        // Stamped only after every skip check has passed, so skipped attempts do not push back the
        // next isTimeToRecord window.
        animationDuration.set(-1);
        lastCaptureTime.set(imageTick);

        // The shared bitmap is drawn, saved and erased under the lock that the screenshot call
        // holds while it draws and copies it.
        synchronized (ScreenshotUtils.class) {
            Bitmap image = ScreenshotUtils.takeScreenshot(screens, activity, UserX.isKeyboardMaskingEnabled(),
                    UserX.isWatermarkEnabled(), UserX.getVideoQuality(), onMainThread, UserX.isSecureWindowMaskingEnabled());
            if (image != null) {
                TimestampedId entity = StorageUtils.saveImage(image, lastImagePath);
                // saveImage is given the previous path; a null result keeps the old path for the
                // next save.
                lastImagePath = entity == null ? lastImagePath : entity.getId();
                image.eraseColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Re-reads the size when it is 0 or older than 10000 ms, so an empty store is re-read on every
     * call; the result is true only while usedSpace stays below UserX.getMaxSpaceSize().
     */
    public final boolean hasEnoughSpace() {
        long now = System.currentTimeMillis();
        if (usedSpace == 0 || now - usedSpaceCheckTime > 10000) {
            usedSpace = StorageUtils.getStreamsSize();
            usedSpaceCheckTime = now;
        }
        return usedSpace < UserX.getMaxSpaceSize();
    }

    public final boolean isSlowRendering(long frameDuration) {
        // The limit is 1.5 frame intervals at the current rate: 2 fps gives (long)(1000.0 / 2 *
        // 1.5) = 750 ms, and only durations above that count as slow.
        long t = (long) (1000.0 / getFrameRate() * 1.5);
        return frameDuration > t;
    }

    public long getFrameRate() {
        // A non-positive UserX value falls back to the stored preference before the version cap
        // below is applied.
        long frameRate = UserX.getFps();
        if (frameRate <= 0)
            frameRate = PreferencesStore.getFps();

        /// reduce frame rate for Android 7 and lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && frameRate > 2)
            frameRate = 2;

        return frameRate;
    }

    public abstract void delayCaptureUntil(long time);

    public abstract Event findFrame(long tick) throws InterruptedException;

    public abstract void init();

    public abstract void onFrameDrawn();

    public void setAnimationDuration(long duration) {
        animationDuration.set(duration);
    }

    public abstract void requestCapture();

    public boolean isTimeToRecord(long t) {
        long frameRate = getFrameRate();
        // Integer division of the interval: at 2 fps the gap must exceed 500 ms, so a tick exactly
        // 500 ms after the last capture is still too early.
        return t - lastCaptureTime.get() > (1000 / frameRate);
    }

    public abstract void release();
}

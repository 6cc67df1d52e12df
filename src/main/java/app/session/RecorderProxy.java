/*
 * Forwards frame, animation, window and lifecycle events to a recorder that is created lazily.
 * Every call goes through getImpl, so the first event after construction or stop creates a
 * recorder. stop releases it and drops the reference, so the next call chooses again and reads the
 * capture setting and API level anew.
 */
package app.session;

import android.os.Build;

public class RecorderProxy {

    public AbstractRecorder impl;

    public RecorderProxy() {
    }

    public void delayCaptureUntil(long time) {
        getImpl().delayCaptureUntil(time);
    }

    public void onFrameAvailable() {
        getImpl().onFrameDrawn();
    }

    public void onAnimationDuration(long duration) {
        getImpl().setAnimationDuration(duration);
    }

    public void onWindowsUpdated() {
        // A window change becomes a capture request on the recorder.
        getImpl().requestCapture();
    }

    public void resume() {
        getImpl().init();
    }

    public void stop() {
        getImpl().release();
        clearImpl();
    }

    /**
     * Chosen once and reused until stop: EmptyRecorder when capture is disabled, ObserverRecorder
     * on API 24 and later, otherwise CaptureThread.
     */
    public final AbstractRecorder getImpl() {
        if (impl == null) {
            if (UserX.isScreenCaptureDisabled()) {
                impl = new EmptyRecorder();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                impl = new ObserverRecorder();
            } else {
                impl = new CaptureThread();
            }
        }

        return impl;
    }

    public final void clearImpl() {
        impl = null;
    }
}

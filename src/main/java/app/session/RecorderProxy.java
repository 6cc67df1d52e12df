package app.session;

import android.os.Build;

public class RecorderProxy {

    public AbstractRecorder impl;

    public RecorderProxy() {
    }

    public void delayCaptureUntil(long delay) {
        getImpl().onFrame(delay);
    }

    public void onFrameAvailable() {
        getImpl().start2();
    }

    public void onAnimationDuration(long delay) {
        getImpl().setTimestamp(delay);
    }

    public void onWindowsUpdated() {
        getImpl().stop();
    }

    public void resume() {
        getImpl().init();
    }

    /**
     * Clearing impl after release makes the next call build a fresh recorder.
     */
    public void stop() {
        getImpl().release();
        clearImpl();
    }

    /**
     * Chosen once and reused until stop: EmptyRecorder when crash mode is on, ObserverRecorder on
     * API 24 and later, otherwise CaptureThread.
     */
    public final AbstractRecorder getImpl() {
        if (impl == null) {
            if (UserX.isCrashEnabled()) {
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

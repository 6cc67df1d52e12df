/*
 * Watches the shared MediaStore external image collection and hands changes to a
 * ScreenshotObserver that calls the listener. Construction starts a background thread; register
 * begins observing, and unregister stops observing and ends the thread.
 */
package app.session;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

public class ScreenshotWatcher {
    public final ContentResolver resolver;
    public final ContentObserver observer;
    private final HandlerThread thread;

    public interface ScreenshotListener {
        void onScreenshot(TimedEvent timedEvent);
    }

    public ScreenshotWatcher(ContentResolver resolver, ScreenshotListener listener) {
        thread = new HandlerThread("ScreenshotWatch");
        thread.start();

        this.resolver = resolver;
        // The observer's handler uses the background thread's looper, so its callbacks run off the
        // main thread.
        this.observer = new ScreenshotObserver(new Handler(thread.getLooper()), resolver, listener);
    }

    public void register() {
        // Passing true also reports changes to individual image URIs under the collection.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.observer);
    }

    public void unregister() {
        resolver.unregisterContentObserver(this.observer);
        // The watcher is dropped after this, so its thread ends too.
        thread.quitSafely();
    }
}

package app.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.shadows.FrameMetricsBuilder;

import java.util.concurrent.Callable;

/** The host's part while the recorder's threads work: frames drawn, the main looper run. */
final class UiHost {

    /** Reports frames and runs the main looper until done holds, for at most 5 s. */
    static boolean runUntil(Activity activity, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            shadowOf(activity.getWindow()).reportOnFrameMetricsAvailable(new FrameMetricsBuilder().build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }
}

/*
 * Runs the example app in Robolectric as one test. It creates the activity, focuses the field with
 * a tap, types "hello" as key events and taps Send. It then signals that the UI is hidden and
 * waits for an upload job to be scheduled. Finally it runs every pending job in its own service
 * instance, one after another.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pro.userx.server.job.ApiJobService;

/**
 * Drives ExampleApp under Robolectric as the user and the system would: start the activity, type
 * into the field, tap the button, send the app to the background, then run the scheduled jobs
 * (Robolectric's JobScheduler only stores them). Start the backend stand-in first (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // Runs work already posted to the main thread before the first tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The tap gives the field focus, so the key events dispatched to the window reach it.
        tap(window, activity.field);
        // For lowercase letters like these, getEvents yields a down and an up event per character,
        // ten events in all.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("hello".toCharArray())) {
            window.dispatchKeyEvent(key);
        }
        tap(window, activity.button);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // TRIM_MEMORY_UI_HIDDEN is how the system tells an app that its UI has left the screen.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        waitFor(() -> scheduler.getAllPendingJobs().stream()
                .anyMatch(job -> "UPLOAD_SESSION".equals(job.getExtras().getString("ACTION"))));
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            ApiJobService service = Robolectric.buildService(ApiJobService.class).create().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
            // Each job is awaited before the next one starts.
            waitFor(() -> shadowOf(service).getIsJobFinished());
            // Cancelling removes the job from the scheduler's stored list.
            scheduler.cancel(job.getId());
        }
    }

    private static void tap(View window, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        // Both events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until done holds, for at most a minute. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 600 passes with about 100 ms of sleep each give the one-minute limit.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}

package app.session;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import pro.userx.server.job.ApiJobService;

/** Runs the library's scheduled jobs as the system would (Robolectric's JobScheduler only stores them). */
final class TestJobs {
    static final int CONFIGS = 2147483147;
    static final int ICON = 2147483146;
    static final int SESSION = 2147483145;

    static JobScheduler scheduler() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    /** Takes the pending job off the scheduler, starts ApiJobService with its extras and waits until it finished. */
    static void run(int id) throws Exception {
        JobInfo job = scheduler().getPendingJob(id);
        assertNotNull("job " + id + " is pending", job);
        scheduler().cancel(id);
        JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class,
                boolean.class, Uri[].class, String[].class, Network.class)
                .newInstance(null, null, id, job.getExtras(), null, null, 0, false, false, false, null, null, null);
        ApiJobService service = Robolectric.buildService(ApiJobService.class).create().get();
        assertTrue(service.onStartJob(params));
        ShadowJobService shadow = shadowOf(service);
        long end = System.currentTimeMillis() + 20000;
        while (!shadow.getIsJobFinished()) {
            assertTrue("job " + id + " finished in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}

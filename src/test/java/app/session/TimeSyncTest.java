package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import pro.userx.Config;
import stubs.backend.BackendStandIn;

@RunWith(FreshSandboxRunner.class)
public class TimeSyncTest {
    private static final long AHEAD = 3_600_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits until the stream holds count TIME_INFO lines and returns the last one. */
    private static JSONObject awaitTimeInfo(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        List<JSONObject> lines;
        while ((lines = TestStreams.events("TIME_INFO")).size() < count) {
            assertTrue("TIME_INFO written in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        assertEquals(count, lines.size());
        return lines.get(count - 1);
    }

    @Test
    public void currentTimeFollowsTheTimeServerAndTheCacheIsKept() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0, 0, tmp.getRoot(), null);
        backend.setClockOffset(AHEAD);
        Config.setTimeServerHost("127.0.0.1:" + backend.sntpPort());
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "time-key", false);

        JSONObject info = awaitTimeInfo(1);
        assertEquals(AHEAD, info.getLong("timeOffset"), 1000);
        assertEquals(info.getLong("systemTime") + info.getLong("timeOffset"), info.getLong("time"), 5);
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("userx.timesync", 0);
        long uptime = cache.getLong("cached_device_uptime", 0);
        long bootTime = cache.getLong("cached_boot_time", 0);
        assertTrue(uptime > 0 && uptime <= SystemClock.elapsedRealtime());
        assertEquals(AHEAD, cache.getLong("cached_sntp_time", 0) - bootTime - uptime, 500);

        // Robolectric's uptime clock stands still: move it on as a device's would since its boot.
        long now = System.currentTimeMillis();
        ShadowSystemClock.advanceBy(Duration.ofMillis(now - bootTime - SystemClock.elapsedRealtime()));
        long current = TimeUtils.getCurrentTime();
        assertEquals(now + AHEAD, current, 500);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertEquals(current + 300, TimeUtils.getCurrentTime());

        // The first resume starts a session and queries the time; after a pause of 21 s on the
        // synced clock the next one does too. No capture thread draws while the activity is built.
        UserX.getApi().stopUpload();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        awaitTimeInfo(2);
        activity.pause();
        UserX.getInstance().lifecycleTracker.lastPauseTime -= 21000;
        activity.resume();
        awaitTimeInfo(3);
        backend.stop();
    }

    @Test
    public void aFailedSyncStillWritesTimeInfoAndFallsBackToTheDeviceClock() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0, 0, tmp.getRoot(), null);
        backend.setClockOffset(AHEAD);
        Config.setTimeServerHost("127.0.0.1:" + backend.sntpPort());
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "time-key", false);
        awaitTimeInfo(1);
        backend.stop();

        TimerHelper.syncTime(true);
        JSONObject info = awaitTimeInfo(2);
        assertEquals(0, info.getLong("timeOffset"), 5);
        assertEquals(0, TimeUtils.getTimeOffset(), 5);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userx.timesync", 0).getAll().isEmpty());
    }
}

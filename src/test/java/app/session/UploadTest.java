/*
 * Robolectric tests for session upload against a local BackendStandIn HTTP server that stores what
 * it receives under the temporary folder. Each test starts the backend with a config JSON and
 * records a session by showing an activity until screens.bin exists, then backgrounding the app.
 * It then runs scheduled jobs through TestJobs and compares the backend's files with the local
 * stream, which should be gone after a successful send. The config drives the cases: video
 * refused, Wi-Fi only and icon upload. A last test drives the alarm service path and job
 * cancelling.
 */
package app.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pro.userx.Config;
import pro.userx.server.alarm.ApiAlarmService;
import stubs.backend.BackendStandIn;

@RunWith(FreshSandboxRunner.class)
public class UploadTest {
    /**
     * A fresh folder per test; it also serves as the backend's storage root, so paths like stream
     * + "/meta.stream" are read from it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<Activity> activity;

    /**
     * The port is passed through so a test can restart the backend at the port the SDK's server
     * URL already points to.
     */
    private void startBackend(int port, String configJson) throws Exception {
        File config = tmp.newFile();
        Files.write(config.toPath(), configJson.getBytes(StandardCharsets.UTF_8));
        backend = BackendStandIn.start(port, 0, tmp.getRoot(), config);
        Config.setServerUrl("http://127.0.0.1:" + backend.httpPort() + "/");
    }

    @After
    public void stopBackend() {
        // Every test calls startBackend first, so backend is set here; after a restart it is the
        // second instance.
        backend.stop();
    }

    /** A host app that starts the library from its shown activity. */
    private void start() {
        // The activity is resumed before initialize, as a host app would have it on screen.
        activity = Robolectric.buildActivity(Activity.class).setup();
        UserX.getApi().initialize(app, "upload-key", false);
    }

    /** Shows the activity until it was captured, then sends the app to the background; returns the stream. */
    private String recordSession() throws Exception {
        // On a second call the activity was stopped by the first, so restart().resume() puts it
        // back in front and a new stream begins.
        if (!activity.get().isResumed()) {
            activity.restart().resume();
        }
        String stream = StreamingService.currentStreamName;
        // One 20 s budget covers both the capture wait and the background wait below.
        long end = System.currentTimeMillis() + 20000;
        // Polls until a stream is named and its screens file exists, advancing the main looper 100
        // ms of fake time per pass.
        while (stream == null || !new File(StreamingService.getScreensFilePath(stream)).exists()) {
            assertTrue("captured in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            stream = StreamingService.currentStreamName;
        }
        activity.pause().stop();
        // Android sends this trim level when the app's UI is no longer visible, which is the
        // background signal for the SDK here.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        ThreadPoolExecutor background = ((UserX) UserX.getApi()).taskExecutor.poolExecutor;
        // Waits until every task submitted to the SDK's pool has finished, so the upload job is
        // scheduled before the test looks for it.
        while (background.getCompletedTaskCount() < background.getTaskCount()) {
            assertTrue("background work done in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        return stream;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void backgroundUploadSendsMetaAndImagesThenDeletesTheStream() throws Exception {
        startBackend(0, "{}");
        start();
        String stream = recordSession();
        String meta = read(new File(StreamingService.getMetaFilePath(stream)));
        byte[] images = Files.readAllBytes(new File(StreamingService.getScreensFilePath(stream)).toPath());
        assertTrue(meta, meta.contains("\"type\":\"SCREEN\"") && meta.contains("\"type\":\"DEVICE_INFO\""));

        JobInfo job = TestJobs.scheduler().getPendingJob(TestJobs.SESSION);
        assertEquals(stream, job.getExtras().getString("INITIATED_FOLDER_NAME"));
        assertEquals("false", job.getExtras().getString("ONLY_VIDEO"));
        // The session job is scheduled with a 5 s minimum delay.
        assertEquals(5000, job.getMinLatencyMillis());
        TestJobs.run(TestJobs.SESSION);

        // The backend stores both files under a folder named after the stream, and they must match
        // the local copies byte for byte.
        assertEquals(meta, read(new File(tmp.getRoot(), stream + "/meta.stream")));
        assertArrayEquals(images, Files.readAllBytes(new File(tmp.getRoot(), stream + "/screens.bin").toPath()));
        // After a successful send the whole local stream folder is deleted.
        assertFalse(new File(StreamingService.getStreamPath(stream)).exists());
    }

    @Test
    public void streamsStayWhileTheBackendIsDownAndTheirVideoIsHeldBackWhenRefused() throws Exception {
        startBackend(0, "{\"allowSaveVideo\":false}");
        // Takes a free port, then stops the backend, so the first upload finds nothing listening
        // at the configured URL.
        int port = backend.httpPort();
        backend.stop();
        start();
        String first = recordSession();
        // The failed send leaves both files of the first stream in place.
        TestJobs.run(TestJobs.SESSION);
        assertTrue(new File(StreamingService.getMetaFilePath(first)).exists());
        assertTrue(new File(StreamingService.getScreensFilePath(first)).exists());

        startBackend(port, "{\"allowSaveVideo\":false}");
        String second = recordSession();
        TestJobs.run(TestJobs.SESSION);
        // The second session's job carries both streams, and the backend names the folder with
        // their names joined by a comma.
        File sent = new File(tmp.getRoot(), first + "," + second);
        assertTrue(read(new File(sent, "meta.stream")).contains("\"type\":\"SCREEN\""));
        // With allowSaveVideo false only meta.stream is sent.
        assertFalse(new File(sent, "screens.bin").exists());
        assertFalse(new File(StreamingService.getStreamPath(first)).exists());
        assertFalse(new File(StreamingService.getStreamPath(second)).exists());
    }

    @Test
    public void wifiOnlySendingHoldsTheUploadOffOtherNetworks() throws Exception {
        startBackend(0, "{\"sendingMethod\":\"WIFI\"}");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        start();
        // Runs the configs job so the Wi-Fi-only setting from the backend is known before
        // recording.
        TestJobs.run(TestJobs.CONFIGS);
        String first = recordSession();
        // On a mobile network no session job is scheduled.
        assertNull(TestJobs.scheduler().getPendingJob(TestJobs.SESSION));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String second = recordSession();
        TestJobs.run(TestJobs.SESSION);
        // Once on Wi-Fi, the upload sends the stream held back earlier together with the new one.
        assertTrue(new File(tmp.getRoot(), first + "," + second + "/meta.stream").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconIsSentWhenTheConfigAsksForIt() throws Exception {
        Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        // One red pixel, so a solid blue icon or a resized one would not pass sameAs.
        icon.setPixel(3, 5, Color.RED);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new BitmapDrawable(app.getResources(), icon));
        startBackend(0, "{\"needToUploadAppIcon\":true}");
        start();
        TestJobs.run(TestJobs.CONFIGS);
        recordSession();
        assertEquals("UPLOAD_ICON", TestJobs.scheduler().getPendingJob(TestJobs.ICON).getExtras().getString("ACTION"));
        TestJobs.run(TestJobs.ICON);

        byte[] png = Files.readAllBytes(new File(tmp.getRoot(), "icon.png").toPath());
        // PNG is lossless, so the decoded bytes must match the original pixel for pixel.
        assertTrue(icon.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
        // The flag is cleared once the icon is sent, so it is not uploaded again.
        assertFalse(PreferencesStore.isNeedToUploadAppIcon());
    }

    @Test
    public void alarmServiceRunsTheRequestAndCancelJobsDropsTheThreeJobs() throws Exception {
        startBackend(0, "{}");
        // No activity is shown; initialize alone schedules the configs job.
        UserX.getApi().initialize(app, "alarm-key", false);
        JobInfo configs = TestJobs.scheduler().getPendingJob(TestJobs.CONFIGS);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, configs.getNetworkType());
        PersistableBundle extras = configs.getExtras();

        // The service gets the same ACTION and REQUEST extras the configs job holds.
        Intent intent = new Intent(app, ApiAlarmService.class)
                .putExtra("ACTION", extras.getString("ACTION")).putExtra("REQUEST", extras.getString("REQUEST"));
        // startId 7 is checked below against the id the service stops itself with.
        ShadowService alarm = shadowOf(Robolectric.buildService(ApiAlarmService.class, intent).create().startCommand(0, 7).get());
        long end = System.currentTimeMillis() + 20000;
        while (!alarm.isStoppedBySelf()) {
            assertTrue("alarm work done in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        assertEquals(7, alarm.getStopSelfId());
        // The backend numbers stored config requests, and the first holds the API key used at
        // initialize.
        assertTrue(read(new File(tmp.getRoot(), "configs/1.json")).contains("\"apiKey\":\"alarm-key\""));

        ApiService api = new ApiService(app);
        api.uploadIcon();
        api.uploadSessionNow(false);
        // Three pending jobs are expected after the icon and session requests, and cancelJobs must
        // remove every one.
        assertEquals(3, TestJobs.scheduler().getAllPendingJobs().size());
        api.cancelJobs();
        assertTrue(TestJobs.scheduler().getAllPendingJobs().isEmpty());
    }
}

/*
 * Checks the configs request that initialization sends and how its answer is stored, against a
 * BackendStandIn server started in each test with a JSON answer read from a temporary file. Each
 * test starts the backend, points Config at its port, initializes, runs the CONFIGS job and reads
 * the request body back from the backend's folder; stopBackend runs after every test.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pro.userx.Config;
import pro.userx.server.model.response.SendingMethod;
import stubs.backend.BackendStandIn;

@RunWith(FreshSandboxRunner.class)
public class ConfigTest {
    /**
     * Holds the answer file and the folder where the backend writes the requests it receives.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendStandIn backend;

    private void startBackend(String configJson) throws Exception {
        File config = tmp.newFile();
        Files.write(config.toPath(), configJson.getBytes(StandardCharsets.UTF_8));
        backend = BackendStandIn.start(0, 0, tmp.getRoot(), config);
        // The URL uses the port the backend actually bound.
        Config.setServerUrl("http://127.0.0.1:" + backend.httpPort() + "/");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void configRequestCarriesKeyAndDeviceAndItsAnswerIsApplied() throws Exception {
        startBackend("{\"fps\":7,\"allowRecordSession\":false,\"allowSaveVideo\":false,\"manualVideoRecordEnabled\":true,"
                + "\"sendingMethod\":\"WIFI\",\"needToUploadAppIcon\":true,\"debug\":true}");
        Application app = RuntimeEnvironment.getApplication();
        UserX.getApi().initialize(app, "config-key", false);
        // Runs the CONFIGS job so the request and its answer are handled before the assertions.
        TestJobs.run(TestJobs.CONFIGS);

        // The first request is expected as configs/1.json in the backend's folder.
        JSONObject request = new JSONObject(new String(Files.readAllBytes(
                new File(tmp.getRoot(), "configs/1.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("config-key", request.getString("apiKey"));
        assertEquals(app.getPackageName(), request.getString("appPackage"));
        assertEquals(Build.MODEL, request.getString("deviceModel"));
        assertEquals(DeviceUtils.getDeviceIdV2(), request.getString("deviceIdV2"));
        // initialize got false, so manualMode is expected to be false.
        assertFalse(request.getBoolean("manualMode"));

        assertEquals(7, PreferencesStore.getFps());
        assertFalse(PreferencesStore.isAllowSaveVideo());
        assertTrue(PreferencesStore.isManualVideoRecordEnabled());
        assertEquals(SendingMethod.WIFI, PreferencesStore.getSendingMethod());
        assertTrue(PreferencesStore.isNeedToUploadAppIcon());
        assertTrue(PreferencesStore.isDebug());
        assertFalse(PreferencesStore.isAllowRecordSession());
        // With no blocking in the answer, the inactive time stays 0.
        assertEquals(0, PreferencesStore.getAccountInactiveTime());
    }

    @Test
    public void blockedAnswerRefusesTheNextInitializationWhileThePeriodLasts() throws Exception {
        startBackend("{\"blocked\":true,\"blockingDuration\":60000}");
        Application app = RuntimeEnvironment.getApplication();
        UserX.getApi().initialize(app, "blocked-key", false);
        TestJobs.run(TestJobs.CONFIGS);

        assertFalse(UserX.isSessionAllowed());
        assertEquals(60000, PreferencesStore.getAccountInactiveTime());
        // Cleared so that only the second initialization's log lines are checked.
        ShadowLog.clear();
        UserX.getApi().initialize(app, "another-key", false);
        String logs = ShadowLog.getLogsForTag("UserX").toString();
        // The stored blocking period refuses initialization even with another key.
        assertTrue(logs, logs.contains("The account is not active"));
    }
}

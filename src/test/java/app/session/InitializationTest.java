package app.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(FreshSandboxRunner.class)
public class InitializationTest {

    @Test
    public void initializeWithKeyStartsAndLogsIntoTheStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserX.getApi().initialize(app, "test-key", false);

        assertTrue(UserX.isInitialized());
        File meta = new File(StreamingService.getMetaFilePath(StreamingService.currentStreamName));
        String lines = new String(Files.readAllBytes(meta.toPath()), "UTF-8");
        assertTrue(lines, lines.contains("\"UserX.init start\""));
        assertTrue(lines, lines.contains("\"UserX.init end\""));
    }

    @Test
    public void emptyKeyLeavesItUninitialized() {
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "", false);

        assertFalse(UserX.isInitialized());
    }
}

/*
 * Checks that initialize with a non-empty key marks the recorder initialized and logs its start
 * and end to the stream, and that an empty key leaves it uninitialized.
 */
package app.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshSandboxRunner.class)
public class InitializationTest {

    @Test
    public void initializeWithKeyStartsAndLogsIntoTheStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserX.getApi().initialize(app, "test-key", false);

        assertTrue(UserX.isInitialized());
        String logs = TestStreams.events("LOG").toString();
        // The quotes make the messages match whole JSON string values.
        assertTrue(logs, logs.contains("\"UserX.init start\""));
        assertTrue(logs, logs.contains("\"UserX.init end\""));
    }

    @Test
    public void emptyKeyLeavesItUninitialized() {
        UserX.getApi().initialize(RuntimeEnvironment.getApplication(), "", false);

        assertFalse(UserX.isInitialized());
    }
}

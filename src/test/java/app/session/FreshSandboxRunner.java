package app.session;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as if in a new process: the library keeps its state in
 * statics (initialized flag, preferences, current stream), which must not leak between tests.
 */
public class FreshSandboxRunner extends RobolectricTestRunner {
    private static int sandboxes;

    public FreshSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("sandbox" + sandboxes++)
                .build();
    }
}

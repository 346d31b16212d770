/*
 * Lifecycle.afterTest runs Host.endProcess after Robolectric's own cleanup, so each test begins
 * with cleared app statics and a reset server.
 */
package stubs.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.StubServer;

import java.lang.reflect.Method;

/**
 * Robolectric with the host's part of a new process for each test: the server replacement runs
 * before the application starts, outside the sandbox (one server for every test), and statics that a real process would start without are cleared
 * between tests (Robolectric keeps the app's classes loaded from one test to the next).
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubs.server").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Lifecycle.class;
	}

	public static class Lifecycle extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			super.afterTest(method);
			Host.endProcess();
		}
	}
}

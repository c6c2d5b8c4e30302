package com.privavik.eclipse.codetogether.test;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.junit.Test;

/** The test executions of a session, as the session's participants start and stop them. */
public class TestsManagerTest {

	/** A participant stops a running test, then its launch reports that it finished. */
	@Test(timeout = 30000)
	@SuppressWarnings("unchecked")
	public void stoppedExecutionIsDoneOnce() throws Exception {
		AtomicInteger done = new AtomicInteger();
		com.privavik.eclipse.codetogether.apis.structs.Test test = new com.privavik.eclipse.codetogether.apis.structs.Test();
		test.id = "t1";
		ITestHandler handler = (ITestHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITestHandler.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "isTest":
						return true;
					case "findTestFor":
						return test;
					case "testsDone":
						done.incrementAndGet();
						return null;
					default:
						return null;
					}
				});
		ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "getProcesses":
						return new IProcess[0];
					default:
						return null;
					}
				});

		TestsManager manager = TestsManager.getInstance();
		Field field = TestsManager.class.getDeclaredField("handlers");
		field.setAccessible(true);
		List<ITestHandler> handlers = (List<ITestHandler>) field.get(manager);
		handlers.add(handler);
		try {
			manager.launched(launch);
			String executionId = manager.getExecutionIdFor(launch).get();
			manager.stop(executionId);
			manager.finished(launch);
			while (manager.isExecutionRunning(executionId))
				Thread.sleep(50);
			Thread.sleep(1500);
			assertEquals(1, done.get());
		} finally {
			handlers.removeIf(next -> next == handler);
		}
	}
}

package com.privavik.eclipse.blue.websphere.adminscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.Test;

/** An administrative script launch needs the WebSphere server it runs against. */
public class AdminScriptLaunchConfigurationDelegateTest {

	@Test
	public void launchWithoutItsServerFails() throws Exception {
		// Without the platform the launch manager cannot start: the launch's undo step (removing the
		// launch from the manager) then fails quietly, as the delegate's guard lets it.
		Field plugin = DebugPlugin.class.getDeclaredField("fgDebugPlugin");
		plugin.setAccessible(true);
		Object running = plugin.get(null);
		plugin.set(null, null);
		try {
			ILaunchConfiguration config = (ILaunchConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ILaunchConfiguration.class }, (p, m, a) -> m.getName().equals("getAttribute") ? a[1] : null);
			ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class },
					(p, m, a) -> null);
			new AdminScriptLaunchConfigurationDelegate().launch(config, "run", launch, null);
			fail();
		} catch (CoreException e) {
			assertEquals("Administrative script launch does not have an assigned server environment", e.getMessage());
		} finally {
			plugin.set(null, running);
		}
	}
}

package com.privavik.eclipse.blue.websphere.appclient.launch;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.blue.websphere.Messages;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.Test;

/** An application client launch is checked before it runs: its client, EAR and server must be named. */
public class AppClientLaunchConfigDelegateTest {

	private static ILaunchConfiguration config(final Map<String, String> attributes) {
		return (ILaunchConfiguration) Proxy.newProxyInstance(AppClientLaunchConfigDelegateTest.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? (attributes.containsKey(a[0]) ? attributes.get(a[0]) : a[1]) : null);
	}

	/** The check preLaunchCheck shows (in a dialog) before it refuses the launch: the first missing setting. */
	@Test
	public void theFirstMissingSettingIsReported() throws Exception {
		Map<String, String> attributes = new HashMap<String, String>();
		assertEquals(Messages.LaunchUtils_error_app_client_name_not_specified,
				AppClientLaunchUtils.validateLaunchConfig(config(attributes)));
		assertEquals("No application client project is specified.", Messages.LaunchUtils_error_app_client_name_not_specified);
		attributes.put("org.eclipse.jdt.launching.PROJECT_ATTR", "client");
		assertEquals(Messages.ApplicationClientLaunchShourtcut_message_no_EAR_specified,
				AppClientLaunchUtils.validateLaunchConfig(config(attributes)));
		attributes.put(AppClientLaunchUtils.ATTR_TARGET_EAR_APPLICATION, "ear");
		assertEquals(Messages.LaunchUtils_error_target_server_not_specified,
				AppClientLaunchUtils.validateLaunchConfig(config(attributes)));
	}
}

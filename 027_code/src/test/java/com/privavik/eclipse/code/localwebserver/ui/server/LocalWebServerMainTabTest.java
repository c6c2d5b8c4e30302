package com.privavik.eclipse.code.localwebserver.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.localwebserver.Stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.junit.Test;

/**
 * The Main tab of a Local Web Server launch configuration tells the user what keeps it from
 * launching, and clears the message once the configuration is fixed.
 */
public class LocalWebServerMainTabTest {

	private static ILaunchConfiguration config(String port) {
		Map<String, Object> project = new HashMap<>();
		project.put("getName", "web");
		project.put("exists", true);
		project.put("isAccessible", true);
		project.put("getLocation", new Path("/tmp/web"));
		IProject[] self = new IProject[1];
		project.put("getProject", (Function<Object[], Object>) args -> self[0]);
		self[0] = Stubs.of(IProject.class, project);

		Map<String, Object> answers = new HashMap<>();
		answers.put("getMappedResources", new IResource[] { self[0] });
		answers.put("getAttribute", (Function<Object[], Object>) args -> "ng-port".equals(args[0]) ? port : args[1]);
		return Stubs.of(ILaunchConfiguration.class, answers);
	}

	@Test
	public void mainTabShowsWhyTheConfigurationCannotLaunch() {
		Map<String, Object> dialog = new HashMap<>();
		dialog.put("getMode", "run");
		LocalWebServerMainTab tab = new LocalWebServerMainTab();
		tab.setLaunchConfigurationDialog(Stubs.of(ILaunchConfigurationDialog.class, dialog));

		assertFalse(tab.isValid(config("eighty")));
		assertEquals("Port number must be an integer. Error for \"eighty\".", tab.getErrorMessage());
		assertTrue(tab.isValid(config("8080")));
		assertNull(tab.getErrorMessage());
	}
}

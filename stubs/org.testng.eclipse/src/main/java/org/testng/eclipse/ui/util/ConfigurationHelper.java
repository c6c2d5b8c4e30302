/* Stand-in for the TestNG IDE integration plug-in, which no registry serves: reads a TestNG launch configuration
 * (its project and its class) and makes the suite it runs with TestNG's own suite generator. */
package org.testng.eclipse.ui.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.testng.xml.LaunchSuite;
import org.testng.xml.SuiteGenerator;

public final class ConfigurationHelper {
	private ConfigurationHelper() {
	}

	public static String getProjectName(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
	}

	/** One suite running every test method of the configuration's class; none when it names no class. */
	public static List<LaunchSuite> getLaunchSuites(IJavaProject javaProject, ILaunchConfiguration config,
			List<String> vmArguments) throws CoreException {
		String className = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "");
		if (className.isEmpty())
			return Collections.emptyList();
		Map<String, Collection<String>> classes = new HashMap<>();
		classes.put(className, Collections.emptyList());
		return Collections.singletonList(SuiteGenerator.createSuite(javaProject.getElementName(), null, classes,
				null, new HashMap<>(), null, 1));
	}
}

/*
 * Checks a server launch configuration before it runs and builds the local URL its dev server
 * listens on. validate reads the server type, the mapped project and, for the Node.js type, the
 * port attribute, and throws a PrivavikCoreException at the first check that fails. getServerURL
 * reads the same port attribute and falls back to port 4200 if it cannot build a URL.
 */
package com.privavik.eclipse.modernweb.angular2.core.server;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.project.AngularProjectManager;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLIProjectServerLaunchConfigDelegate.ServerType;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AngularCLILaunchingUtils {
	/**
	 * Validates the state of configuration for successful server launch.
	 */
	public static void validate(final ILaunchConfiguration configuration,
			final String mode) throws CoreException {
		ServerType serverType;
		try {
			// An unknown name makes valueOf throw, and a failing getAttribute throws too; the
			// catch wraps either one as an invalid server type.
			serverType = ServerType.valueOf(configuration.getAttribute(
					"server-type",
					ServerType.NODEJS.name()));
		} catch (final Exception e) {
			throw new PrivavikCoreException("Invalid server type specified.",
					Angular2CorePlugin.getDefault(), e);
		}

		final IResource[] reses = configuration.getMappedResources();
		if (reses == null || reses.length == 0)
			throw new PrivavikCoreException(
					"No project assigned to the launch configuration.",
					Angular2CorePlugin.getDefault());

		// Only the first mapped resource counts, and its project is what the remaining checks
		// inspect.
		final IProject project = configuration.getMappedResources()[0]
				.getProject();
		if (!project.exists())
			throw new PrivavikCoreException("Project {0} does not exist.",
					Angular2CorePlugin.getDefault(), project.getName());
		if (!project.isAccessible())
			throw new PrivavikCoreException("Project {0} is closed.",
					Angular2CorePlugin.getDefault(), project.getName());
		if (!AngularProjectManager.isAngularCLIProject(project))
			throw new PrivavikCoreException(
					"Project {0} is not an Angular CLI project.",
					Angular2CorePlugin.getDefault(), project.getName());
		if (project.getLocation() == null)
			throw new PrivavikCoreException(
					"Project {0} is not located on the local file system.",
					Angular2CorePlugin.getDefault(), project.getName());

		ServerType type = ServerType.JEE;

		NodejsInstallManager.validateNodeJSPath(configuration);

		if (ServerType.NODEJS == serverType) {
			// The port is trimmed and must parse as an int, so " 8080 " passes as "8080" and "abc"
			// throws.
			String port = configuration.getAttribute(
					"ng-port", "4200")
					.trim();
			if (port.isEmpty())
				throw new PrivavikCoreException("Please specify port.",
						Angular2CorePlugin.getDefault());
			try {
				Integer.parseInt(port);
			} catch (final Exception e) {
				throw new PrivavikCoreException(
						"Port number must be an integer. Error for \"{0}\".",
						Angular2CorePlugin.getDefault(), port);
			}
		}
	}

	public static URL getServerURL(ILaunchConfiguration configuration) {
		try {
			return new URL(MessageFormat.format("http://localhost:{0}/",
					configuration.getAttribute(
							"ng-port",
							"4200")));
		} catch (final Exception e) {
			Angular2CorePlugin.getDefault().log(e);
			try {
				return new URL("http://localhost:4200/");
			} catch (MalformedURLException e1) {
				throw new RuntimeException(e1);
			}
		}
	}
}

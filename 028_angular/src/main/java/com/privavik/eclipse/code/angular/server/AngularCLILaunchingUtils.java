/*
 * Validates an Angular CLI server launch configuration before it is launched, and builds the
 * localhost URL for its configured port. validate reads the server type first. It then checks the
 * mapped project: that it exists, is open, is an Angular CLI project and lies on the local file
 * system. For the NODEJS type it also checks node_modules and the port. getServerURL formats the
 * configured port into a URL and logs any read error.
 */
package com.privavik.eclipse.code.angular.server;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.project.AngularProjectManager;
import com.privavik.eclipse.code.angular.server.AngularCLIProjectServerLaunchConfigDelegate.ServerType;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AngularCLILaunchingUtils {

	/**
	 * Checks run in order and the first failure throws a PrivavikCoreException whose message is
	 * meant for the user.
	 */
	public static void validate(ILaunchConfiguration configuration, String mode) throws CoreException {
		// check server type
		ServerType serverType;
		try {
			// A missing attribute defaults to NODEJS. An unknown name makes valueOf throw, which
			// is reported as an invalid server type with the cause attached.
			serverType = ServerType
					.valueOf(configuration.getAttribute("server-type", ServerType.NODEJS.name()));
		} catch (Exception e) {
			throw new PrivavikCoreException("Invalid server type specified.", AngularCorePlugin.getDefault(), e);
		}

		// Make sure the launch configuration has the relative project info
		IResource[] reses = configuration.getMappedResources();
		if (reses == null || reses.length == 0) {
			throw new PrivavikCoreException("No project assigned to the launch configuration.",
					AngularCorePlugin.getDefault());
		}

		// Only the first mapped resource counts, and its enclosing project is what gets checked,
		// so a mapped file or folder also resolves to its project.
		IProject project = configuration.getMappedResources()[0].getProject();
		if (!project.exists()) {
			throw new PrivavikCoreException("Project {0} does not exist.", AngularCorePlugin.getDefault(),
					project.getName());
		}
		if (!project.isAccessible()) {
			throw new PrivavikCoreException("Project {0} is closed.", AngularCorePlugin.getDefault(),
					project.getName());
		}
		if (!AngularProjectManager.isAngularCLIProject(project)) {
			throw new PrivavikCoreException("Project {0} is not an Angular CLI project.", AngularCorePlugin.getDefault(),
					project.getName());
		}
		// getLocation returns null when the project is not on the local file system. This check
		// runs only after the existence and accessibility checks have passed.
		if (project.getLocation() == null) {
			throw new PrivavikCoreException("Project {0} is not located on the local file system.",
					AngularCorePlugin.getDefault(), project.getName());
		}
		if (serverType == ServerType.NODEJS) {
			IFolder nodeModulesFolder = project.getFolder("node_modules");
			if (!nodeModulesFolder.exists()) {
				throw new PrivavikCoreException("The node_modules"
						+ " directory does not exist. Before starting the server, use"
						+ " the Terminal+ view to run \"npm install\".", AngularCorePlugin.getDefault());
			}

			// The port defaults to 4200. Surrounding whitespace is trimmed, so " 4300 " passes,
			// while blank text fails here before any parsing.
			String port = configuration.getAttribute("ng-port", "4200").trim();
			if (port.isEmpty()) {
				throw new PrivavikCoreException("Please specify port.", AngularCorePlugin.getDefault());
			}

			try {
				Integer.parseInt(port);
			} catch (Exception e) {
				throw new PrivavikCoreException("Port number must be an integer. Error for \"{0}\".", AngularCorePlugin
						.getDefault(), port);
			}
		}
	}

	public static String getServerURL(ILaunchConfiguration configuration) {
		try {
			return MessageFormat.format("http://localhost:{0}/", configuration.getAttribute("ng-port", "4200"));
		} catch (Exception e) {
			AngularCorePlugin.getDefault().log(e);
		}

		return "http://localhost:4200/";
	}
}

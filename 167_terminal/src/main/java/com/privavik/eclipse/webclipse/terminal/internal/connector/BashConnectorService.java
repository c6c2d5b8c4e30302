package com.privavik.eclipse.webclipse.terminal.internal.connector;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.terminal.internal.contributor.EnvironmentCustomizations;
import com.privavik.eclipse.webclipse.terminal.internal.contributor.ProjectTerminalContributorService;
import com.privavik.eclipse.webclipse.terminal.internal.contributor.ProjectTerminalRequest;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Makes the settings and connectors of bash terminals. The default settings carry what the
 * registered terminal contributors add for the project.
 */
public class BashConnectorService {

	public static final String LAUNCHER_ID = "bash"; //$NON-NLS-1$

	private static final BashConnectorService instance = new BashConnectorService();

	public static BashConnectorService getInstance() {
		return instance;
	}

	public ConnectorSettings newDefaultSettings(IProject project) {
		return newDefaultSettings(project, new NullProgressMonitor());
	}

	/** Working directory: the project's location; shell: bash, found on the PATH. */
	public ConnectorSettings newDefaultSettings(IProject project, IProgressMonitor monitor) {
		ProjectTerminalRequest request = new ProjectTerminalRequest(project, getShell(), LAUNCHER_ID, true);
		EnvironmentCustomizations customizations = ProjectTerminalContributorService.getInstance()
				.getCustomizationsFor(request, monitor);
		ConnectorSettings settings = new ConnectorSettings(customizations);
		settings.setProject(project);
		if (project != null && project.getLocation() != null)
			settings.setWorkingDir(project.getLocation().toOSString());
		return settings;
	}

	public AbstractTerminalPlusConnector newConnector(ConnectorSettings settings) {
		return new BashConnector(settings);
	}

	String getShell() {
		return PlatformUtil.isWindowsPlatform() ? "bash.exe" : "/bin/bash"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

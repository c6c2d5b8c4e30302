/*
 * Matches, names and fills in browser launch configurations for a Node.js project server.
 * contributePropertiesToLaunchConfiguration writes the port and server name into a configuration,
 * getConfigurationName derives its name from the server, and processLaunchConfiguration points its
 * URL at the server plus an optional file path. findLaunchConfiguration later searches the
 * existing configurations of a type for one whose name, port, URL and project match these values,
 * so a configuration can be reused.
 */
package com.privavik.eclipse.code.localwebserver.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.debug.ui.AbstractLaunchConfigurationSettingsTab;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.ILaunchConfigurationProcessor;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class LaunchConfigurationProcesor implements
		ILaunchConfigurationProcessor {

	/**
	 * Stores the server port on a launch configuration; findLaunchConfiguration reads it back and
	 * uses serverPort when it is empty.
	 */
	public static final String ATTR_PORT = "ng-port";

	private INodejsProjectServer server;
	private String serverPort;
	/**
	 * Stays empty with the two-argument constructor, so processLaunchConfiguration uses the bare
	 * server URL and the file path check in findLaunchConfiguration is skipped.
	 */
	private String filePath = "";

	public LaunchConfigurationProcesor(INodejsProjectServer server,
			String port, String filePath) {
		this.server = server;
		this.serverPort = port;
		this.filePath = filePath;
	}

	public LaunchConfigurationProcesor(INodejsProjectServer server,
			String port) {
		this.server = server;
		this.serverPort = port;
	}

	/**
	 * Returns the first stored configuration of the type that passes the test, or null when none
	 * does, when the launch manager returns null, or when the launch.json file holds no
	 * configurations.
	 */
	public ILaunchConfiguration findLaunchConfiguration(IFile programFile,
			IProject project, IFile launchConfigurationFile,
			CodeMixDebugType type) throws CoreException, IOException {
		ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault()
				.getLaunchManager().getLaunchConfigurations(
						DebugPlugin.getDefault().getLaunchManager()
								.getLaunchConfigurationType(type.getId()));
		if (launchConfigurations == null) {
			return null;
		}

		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab
				.readLaunchConfigurationsFromFile(launchConfigurationFile
						.getLocation().toFile());
		ILaunchConfiguration targetLaunchConfig = null;
		LaunchConfiguration configs[] = configurations.getConfigurations();
		if (configs == null || configs.length <= 0) {
			return targetLaunchConfig;
		}
		for (ILaunchConfiguration nextConfig : launchConfigurations) {
			// Looks for any launch.json entry that matches nextConfig; a found index ends the
			// outer loop with nextConfig as the result, and any exception inside the test counts
			// as no match.
			OptionalInt foundIndex = IntStream.range(0, configs.length)
					.filter(index -> {
						try {

							// use the launch json path and its project as an
							// additional constraint
							IProject launchJsonProject = null;
							String launchJsonLocation = nextConfig.getAttribute(
									"launchJsonPath", "");
							// If the configuration records the path of an existing launch.json,
							// that file's workspace project must equal the server's project for a
							// match; otherwise the project is not checked.
							if (launchJsonLocation != null
									&& !"".equals(launchJsonLocation)) {
								File launchJsonFile = Paths.get(
										launchJsonLocation).toFile();
								if (launchJsonFile != null
										&& launchJsonFile.exists()) {
									launchJsonProject = getLaunchJsonProject(launchJsonFile);
								}
							}

							String nextCodeContent = nextConfig.getAttribute(
									"launchJsonContent", "");

							// check name and port
							String nextConfigName = "".equals(nextConfig
									.getAttribute("name", "")) ? server
									.getName() : nextConfig.getAttribute(
									"name", "");
							String port = "".equals(nextConfig.getAttribute(
									ATTR_PORT, "")) ? String
									.valueOf(serverPort) : nextConfig
									.getAttribute(ATTR_PORT, "");
							// With stored launch JSON only that content is tested and the index is
							// not used, so the result is the same for every entry: its name must
							// start with the configuration name, and its URL must contain the port
							// and, when set, filePath.
							if (!"".equals(nextCodeContent)) {
								LaunchConfiguration codeLaunchConfig = new LaunchConfiguration(
										(JsonObject) JsonUtil.fromJson(
												nextCodeContent,
												JsonElement.class));
								String name = codeLaunchConfig.getName();
								String webRoot = codeLaunchConfig.getUrl();
								boolean candidate = name != null
										&& name.startsWith(nextConfigName)
										&& webRoot != null
										&& webRoot.contains(":" + port);
								if (candidate && filePath != null
										&& !filePath.isEmpty() && webRoot != null) {
									candidate = webRoot.contains(filePath);
								}
								if (candidate) {
									// found existing config
									if (launchJsonProject == null) {
										return true;
									} else {
										return launchJsonProject
												.equals(getProject(programFile));
									}
								}
								return false;
							}

							// Without stored content the launch.json entry at index is compared;
							// its name must start with Launch Chrome and the configuration name,
							// the prefix getConfigurationName produces.
							String name = configs[index].getName();
							String webRoot = configs[index].getUrl();

							boolean candidate = name != null
									&& name.startsWith(MessageFormat.format(
											"Launch Chrome {0}", nextConfigName))
									&& webRoot != null
									&& webRoot.contains(":" + port);
							if (candidate) {
								// found existing config
								if (launchJsonProject == null) {
									return true;
								} else {
									return launchJsonProject
											.equals(getProject(programFile));
								}
							}
							return false;
						} catch (Throwable e) {
							return false;
						}
					}).findFirst();
			if (foundIndex.isPresent()) {
				targetLaunchConfig = nextConfig;
				break;
			}
		}
		return targetLaunchConfig;
	}

	@Override
	public void contributePropertiesToLaunchConfiguration(
			ILaunchConfigurationWorkingCopy launchConfig) {
		// The port written here is what findLaunchConfiguration reads back through ATTR_PORT when
		// matching.
		launchConfig.setAttribute(ATTR_PORT, String.valueOf(serverPort));
		launchConfig.setAttribute("SERVER_NAME",
				server.getName());
	}

	@Override
	public void processLaunchConfiguration(LaunchConfiguration configuration,
			IFile programFile) {
		String serverURL = server.getServerURL();

		if (programFile != null) {
			programFile.exists();
		}

		// No separator is inserted, so filePath is appended exactly as given.
		configuration.setUrl(serverURL + filePath);
	}

	@Override
	public String getConfigurationName(IFile programFile) {
		// The launch manager keeps names unique and may append a suffix, which is why matching
		// compares names with startsWith.
		return DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(
						MessageFormat.format("Launch Chrome {0}",
								server.getName()));
	}

	@Override
	public boolean shouldLaunch() {
		return true;
	}

	@Override
	public boolean openEditor() {
		return true;
	}

	/**
	 * Ignores programFile and returns the server's project, or null after logging when the server
	 * cannot supply it.
	 */
	public IProject getProject(IFile programFile) {
		try {
			return server.getProject();
		} catch (CoreException e) {
			LocalWebServerCorePlugin.getDefault().log(e);
		}
		return null;
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Maps an absolute file location to the workspace project that holds it; any exception is
	 * logged and gives null.
	 */
	protected IProject getLaunchJsonProject(File launchJsonFile) {
		try {
			IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
			IPath launchJsonPath = new Path(launchJsonFile.getAbsolutePath());
			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
			return file.getProject();
		} catch (Exception e) {
			LocalWebServerCorePlugin.getDefault().log(e);
		}
		return null;
	}

}

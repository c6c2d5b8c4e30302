/*
 * Finds or prepares a browser launch configuration for the target URL passed to the constructor.
 * findLaunchConfiguration compares each existing launch configuration of the requested type with
 * the entries read from a launch.json file. It matches on name prefix, web-root port and, when
 * known, the project that owns the launch.json, and the first match wins. For new configurations,
 * contributePropertiesToLaunchConfiguration stores the URL's port under ATTR_PORT,
 * getConfigurationName derives a name from the URL host, and processLaunchConfiguration writes the
 * URL in; the lookup compares against these values later.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.debug.ui.AbstractLaunchConfigurationSettingsTab;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.ILaunchConfigurationProcessor;
import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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

public class ChromeLaunchConfigurationProcesor implements
		ILaunchConfigurationProcessor {
	/**
	 * Launch attribute holding the port as text, "-1" when the target URL had no explicit port.
	 */
	public static final String ATTR_PORT = "ng-port";

	private URL url;

	public ChromeLaunchConfigurationProcesor(String targetUrl) {
		proccessUrl(targetUrl);
	}

	/**
	 * A malformed URL is logged and leaves url null.
	 */
	private void proccessUrl(String targetUrl) {
		try {
			url = new URL(targetUrl);
		} catch (MalformedURLException e) {
			CodeServerUI.getDefault().log(e);
		}
	}

	private static boolean matchesPort(String webRoot, String port) {
		if ("-1".equals(port)) { //$NON-NLS-1$
			try {
				return new URL(webRoot).getPort() == -1;
			} catch (MalformedURLException e) {
				return false;
			}
		}
		return webRoot.contains(":" + port); //$NON-NLS-1$
	}

	@Override
	public ILaunchConfiguration findLaunchConfiguration(IFile programFile,
			IProject project, IFile launchConfigurationFile,
			CodeMixDebugType type) throws CoreException, IOException {
		ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault()
				.getLaunchManager()
				.getLaunchConfigurations(
						DebugPlugin
								.getDefault()
								.getLaunchManager()
								.getLaunchConfigurationType(type.getId()));
		if (launchConfigurations == null) {
			return null;
		}

		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab
				.readLaunchConfigurationsFromFile(launchConfigurationFile
						.getLocation().toFile());
		ILaunchConfiguration targetLaunchConfig = null;

		LaunchConfiguration[] configs = configurations.getConfigurations();
		// With no launch.json entries nothing can match, and null is returned.
		if (configs == null || configs.length <= 0) {
			return targetLaunchConfig;
		}
		
		for (ILaunchConfiguration nextConfig : launchConfigurations) {
			// An existing configuration is selected as soon as any index passes the test. An
			// exception inside the test counts as no match for that index.
			OptionalInt foundIndex = IntStream.range(0, configs.length).filter(configIndex -> {
				try {
					IProject launchJsonProject = null;
					String launchJsonLocation = nextConfig.getAttribute("launchJsonPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (launchJsonLocation != null && !"".equals(launchJsonLocation)) { //$NON-NLS-1$
						File file = Paths.get(launchJsonLocation).toFile();
						if (file != null && file.exists()) {
							launchJsonProject = getLaunchJsonProject(file);
						}
					}
	
					String nextCodeContent = nextConfig.getAttribute("launchJsonContent", ""); //$NON-NLS-1$ //$NON-NLS-2$
					// An empty name or port attribute falls back to the target URL's host or port.
					String nextConfigName = "".equals(nextConfig.getAttribute("name", "")) ? url.getHost() : nextConfig.getAttribute("name", ""); //$NON-NLS-1$ //$NON-NLS-2$
					String port = "".equals(nextConfig.getAttribute(ATTR_PORT, "")) ? String.valueOf(url.getPort()) : nextConfig.getAttribute(ATTR_PORT, ""); //$NON-NLS-1$ //$NON-NLS-2$
					// When the configuration carries its own launch.json content, that stored
					// entry is tested instead of configs[configIndex], and the target URL must
					// also contain its web root.
					if (!"".equals(nextCodeContent)) { //$NON-NLS-1$
						LaunchConfiguration codeLaunchConfig = new LaunchConfiguration((JsonObject) JsonUtil.fromJson(nextCodeContent, JsonElement.class));
						String name = codeLaunchConfig.getName();
						String webRoot = codeLaunchConfig.getUrl();
						boolean candidate = name != null
								&& name.startsWith(nextConfigName) && webRoot != null && matchesPort(webRoot, port) && url.toString().contains(webRoot);
						if (candidate) {
							// A known owning project must equal the program file's project;
							// without one, name and port alone decide.
							if (launchJsonProject == null) {
								return true;
							}
							return launchJsonProject.equals(getProject(programFile));
						}
						return false;
					}
	
					// Otherwise the launch.json entry itself must be named "Launch Chrome <name>"
					// and match the port; the URL need not contain its web root here.
					String name = configs[configIndex].getName();
					String webRoot = configs[configIndex].getUrl();
					boolean candidate = name != null
							&& name.startsWith(MessageFormat.format("Launch Chrome {0}", nextConfigName)) //$NON-NLS-1$
							&& webRoot != null && matchesPort(webRoot, port);
					if (!candidate) {
						return false;
					}
					if (launchJsonProject == null) {
						return true;
					}
					return launchJsonProject.equals(getProject(programFile));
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
		launchConfig.setAttribute(ATTR_PORT, String.valueOf(url.getPort()));
	}

	@Override
	public void processLaunchConfiguration(LaunchConfiguration configuration,
			IFile programFile) {
		configuration.setUrl(url.toString());
	}

	@Override
	public String getConfigurationName(IFile programFile) {
		// The launch manager makes the "Launch Chrome <host>" name unique among existing
		// configurations.
		return DebugPlugin
				.getDefault()
				.getLaunchManager()
				.generateLaunchConfigurationName(
						MessageFormat.format("Launch Chrome {0}", url.getHost()));
	}

	@Override
	public IProject getProject(IFile programFile) {
		return programFile.getProject();
	}

	@Override
	public boolean shouldLaunch() {
		return true;
	}

	@Override
	public boolean openEditor() {
		return false;
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * getFileForLocation gives null for a path outside the workspace. The resulting exception is
	 * logged and null is returned, which the lookup treats as no project constraint.
	 */
	protected IProject getLaunchJsonProject(File launchJsonFile) {
		try {
			IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
			IPath launchJsonPath = new Path(launchJsonFile.getAbsolutePath());

			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);

			return file.getProject();
		} catch (Exception e) {
			CodeServerUI.getDefault().log(e);
		}

		return null;
	}
}

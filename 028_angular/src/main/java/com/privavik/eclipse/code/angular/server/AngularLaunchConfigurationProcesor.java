/*
 * Matches Angular dev-server launches to existing Eclipse launch configurations, and stamps new
 * ones so they can be matched later. contributePropertiesToLaunchConfiguration stores the port and
 * server name as attributes. processLaunchConfiguration points the URL at localhost on that port.
 * getConfigurationName starts every name with "Launch Chrome " plus the server name.
 * findLaunchConfiguration checks those same markers to reuse a configuration instead of creating
 * another: the name prefix, ":port" in the URL, and the owning project.
 */
package com.privavik.eclipse.code.angular.server;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.debug.ui.AbstractLaunchConfigurationSettingsTab;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.ILaunchConfigurationProcessor;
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

public class AngularLaunchConfigurationProcesor implements ILaunchConfigurationProcessor {

	public static final String ATTR_PORT = "ng-port";

	private INodejsProjectServer server;

	/**
	 * Kept as text because it is written into the ng-port attribute and the URL, and matched as a
	 * substring of URLs.
	 */
	private String serverPort;

	public AngularLaunchConfigurationProcesor(INodejsProjectServer server, String port) {
		this.server = server;
		this.serverPort = port;
	}

	/**
	 * Returns the first Eclipse configuration of the given debug type that matches, or null when
	 * none match, the manager gives no array, or the file holds no entries. A configuration's own
	 * SERVER_NAME and ng-port attributes are used when set, and empty ones fall back to this
	 * processor's values.
	 */
	@Override
	public ILaunchConfiguration findLaunchConfiguration(IFile programFile, IProject project,
			IFile launchConfigurationFile, CodeMixDebugType type) throws CoreException, IOException {
		ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurations(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type.getId()));

		if (launchConfigurations == null) {
			return null;
		}
		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab.readLaunchConfigurationsFromFile(launchConfigurationFile.getLocation().toFile());
		
		ILaunchConfiguration targetLaunchConfig = null;
		
		LaunchConfiguration[] configs = configurations.getConfigurations();
		
		if (null != configs && configs.length > 0) {
			for (final ILaunchConfiguration nextConfig : launchConfigurations) {
				// Each Eclipse configuration is tested against the file's entries by index.
				// findFirst stops at the first matching index, and any throwable during a test
				// counts as no match.
				OptionalInt foundIndex = IntStream.range(0, configs.length).filter(index -> {
					try {
						IProject launchJsonProject = null;

						// retrieve project info registered with launch configuration
						String launchJsonLocation = nextConfig.getAttribute(
								"launchJsonPath", "");
						// When launchJsonPath resolves to a workspace project, that project must
						// equal this server's project. Otherwise any project is accepted.
						if (launchJsonLocation != null
								&& !"".equals(launchJsonLocation)) {
							File file = Paths.get(
									launchJsonLocation).toFile();
							if (file != null && file.exists()) {
								launchJsonProject = getLaunchJsonProject(file);
							}
						}

						String nextCodeContent = nextConfig.getAttribute("launchJsonContent", "");
						String nextConfigName = ("".equals(nextConfig.getAttribute("SERVER_NAME", ""))) 
								? server.getName() : nextConfig.getAttribute("SERVER_NAME", "");
						String port = ("".equals(nextConfig.getAttribute(ATTR_PORT, ""))) 
								? String.valueOf(serverPort) : nextConfig.getAttribute(ATTR_PORT, "");
								
						// When stored JSON content exists, it alone decides the match and the file
						// entry at this index is not read, so every index gives the same answer.
						if (!"".equals(nextCodeContent)) {
							LaunchConfiguration codeLaunchConfig =
						      new LaunchConfiguration((JsonObject) JsonUtil.fromJson(nextCodeContent, JsonElement.class));
							String name = codeLaunchConfig.getName();
							String webRoot = codeLaunchConfig.getUrl();
							final boolean candidate = name != null && name.startsWith(MessageFormat.format("Launch Chrome {0}", nextConfigName)) // it is a web config launcher
									&& webRoot != null && webRoot.contains(new StringBuilder(":").append(port).toString()); // it matches the given project and port
							if (candidate) {
								if (launchJsonProject == null) {
									return true;
								}
								return launchJsonProject.equals(getProject(programFile));
							} 
							return false;
						} 
						
						String name = configs[index].getName();
						String webRoot = configs[index].getUrl();
						final boolean candidate = name != null && name.startsWith(MessageFormat.format("Launch Chrome {0}", nextConfigName)) // it is a web config launcher
								&& webRoot != null && webRoot.contains(new StringBuilder(":").append(port).toString()); // it matches the given project and port
						if (candidate) {
							if (launchJsonProject == null) {
								return true;
							}
							return launchJsonProject.equals(getProject(programFile));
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
		}
		return targetLaunchConfig;
	}

	/**
	 * Writes the two attributes that findLaunchConfiguration reads back to recognise this
	 * configuration.
	 */
	@Override
	public void contributePropertiesToLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfig) {
		launchConfig.setAttribute(ATTR_PORT, String.valueOf(serverPort));
		launchConfig.setAttribute("SERVER_NAME", this.server.getName());
	}

	@Override
	public void processLaunchConfiguration(LaunchConfiguration configuration, IFile programFile) {
		configuration.setUrl(MessageFormat.format("http://localhost:{0}/#", String.valueOf(serverPort)));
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
	 * The launch manager makes the name unique, while keeping the "Launch Chrome" prefix the
	 * matcher expects.
	 */
	@Override
	public String getConfigurationName(IFile programFile) {
		return DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(MessageFormat.format("Launch Chrome {0}", server.getName()));
	}

	@Override
	public IProject getProject(IFile programFile) {
		try {
			return server.getProject();
		} catch (CoreException e) {
			AngularCorePlugin.getDefault().log(e);
		}
		return null;
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * A path outside the workspace yields no workspace file, so the exception is logged and null
	 * is returned. findLaunchConfiguration treats null as matching any project.
	 */
	protected IProject getLaunchJsonProject(File launchJsonFile) {
		try {
			IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
			IPath launchJsonPath = new Path(launchJsonFile.getAbsolutePath());
			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
			return file.getProject();
		} catch (Exception e) {
			AngularCorePlugin.getDefault().log(e);
		}
		return null;
	}

}

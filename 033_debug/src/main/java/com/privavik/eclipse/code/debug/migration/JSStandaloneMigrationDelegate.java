/*
 * Moves a Node.js script launch configuration to a launch-file based one. migrate reads the old
 * configuration's script, source-map flag, environment and arguments into fields. It gives the
 * script's Node.js project a version if it has none, then hands this object to
 * NodeScriptLaunchShortcut.doLaunch. The hook methods read those fields, so they give useful
 * results only after migrate has run on the same instance, which therefore serves one
 * configuration.
 */
package com.privavik.eclipse.code.debug.migration;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.node.versions.NodejsVersionProvider;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionHandler;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.ui.AbstractLaunchConfigurationSettingsTab;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.NodeScriptLaunchShortcut;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class JSStandaloneMigrationDelegate extends AbstractLaunchMigrationDelegate {

	private static final String ATTR_SOURCE_MAP = "source-maps-enabled";//$NON-NLS-1$
	private static final String ATTR_ENV_VARS = "org.eclipse.debug.core.environmentVariables";//$NON-NLS-1$
	private static final String ATTR_ARGS = "JS_VM_ARGUMENTS";//$NON-NLS-1$

	/**
	 * Per-migration state, set by migrate and read by the hook methods below.
	 */
	private ILaunchConfiguration configuration;
	private IResource resource;
	private IProject project;
	private boolean isSourceMapEnabled;
	private Map<String, String> envVars;
	private String[] args;
	/**
	 * Set only once versionsObtained has delivered at least one version; otherwise it stays null.
	 */
	private String latestNodeJSVersion;

	public JSStandaloneMigrationDelegate() {
		// The callback keeps the first entry of VersionHandler's sorted list, and cached versions
		// are ignored.
		NodejsVersionProvider.getInstance().getVersions(new IVersionCallback() {

			public void versionsObtained(String[] rawVersions) {
				VersionHandler versionHandler = new VersionHandler();
				List<String> sortedVersions = versionHandler.getSortedVersions(rawVersions, 3, 2, 1);
				if (sortedVersions.size() > 0) {
					latestNodeJSVersion = sortedVersions.get(0);
				}
			}

			public void cachedVersionsObtained(String[] rawVersions) {
			}
		});
	}

	@Override
	public void migrate(ILaunchConfiguration configuration) throws CoreException {
		this.configuration = configuration;
		// Nothing is migrated when the configuration maps no existing resource.
		resource = getActualScriptPath(configuration);
		if (resource == null) {
			return;
		}

		isSourceMapEnabled = configuration.getAttribute(ATTR_SOURCE_MAP, false);
		envVars = configuration.getAttribute(ATTR_ENV_VARS, (Map) null);
		String arguments = configuration.getAttribute(ATTR_ARGS, "");//$NON-NLS-1$
		// parseArguments splits the stored string as a command line, so quoted text with spaces
		// stays one argument.
		args = DebugPlugin.parseArguments(arguments);

		project = resource.getProject();
		INodejsProject nodejsProject = NodejsProjectManager.adapt(project);
		// A version is filled in only when the project has none, so an existing choice is kept.
		if (nodejsProject.getNodejsVersion() == null) {
			nodejsProject.setNodejsVersion(latestNodeJSVersion);
		}

		try {
			// This delegate is handed over, so every field above must already be set. I/O and core
			// errors are logged, not thrown.
			new NodeScriptLaunchShortcut().doLaunch(null, ILaunchManager.DEBUG_MODE, project, CodeMixDebugType.NODE,
					this);
		} catch (IOException | CoreException e) {
			CodeDebug.getDefault().log(e);
		}
	}

	/**
	 * Returns the first mapped resource only if it exists; later mapped resources are ignored, and
	 * null covers both no mapping and a missing file.
	 */
	private IResource getActualScriptPath(ILaunchConfiguration conf) throws CoreException {
		IResource[] res = conf.getMappedResources();
		if (res != null && res.length > 0) {
			IResource resource = res[0];
			if (resource != null && resource.exists()) {
				return resource;
			}
		}
		return null;
	}

	@Override
	public ILaunchConfiguration findLaunchConfiguration(IFile programFile, final IProject project,
			final IFile launchConfigurationFile, CodeMixDebugType type)
			throws CoreException, IOException {
		ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurations(getLaunchConfigurationType(type));

		if (launchConfigurations == null) {
			return null;
		}

		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab
				.readLaunchConfigurationsFromFile(launchConfigurationFile.getLocation().toFile());
		if (configurations == null) {
			return null;
		}
		ILaunchConfiguration targetLaunchConfig = null;
		LaunchConfiguration[] configs = configurations.getConfigurations();
		// Returns null when there is no configuration list, no readable launch file or no match.
		// Otherwise it returns the first Eclipse configuration, in launch-manager order, for which
		// some launch-file entry passes the test.
		if (configs != null && configs.length > 0) {
			// Iterate eclipse launch configurations of the requested type
			for (ILaunchConfiguration nextConfig : launchConfigurations) {
				// test that at least one code matches the current execution
				OptionalInt foundIndex = IntStream.range(0, configs.length).filter(index -> {
					try {
						IProject launchJsonProject = null;
						// When launchJsonPath names an existing file, that file's workspace
						// project must equal the program file's project; if the path is absent or
						// unmapped, this check is skipped.
						String launchJsonLocation = nextConfig.getAttribute("launchJsonPath", //$NON-NLS-1$
								""); // $NON-NLS-1$
						if (launchJsonLocation != null && !"".equals(launchJsonLocation)) {//$NON-NLS-1$
							File file = Paths.get(launchJsonLocation).toFile();
							if (file != null && file.exists()) {
								launchJsonProject = getLaunchJsonProject(file);
							}
						}
						String nextCodeContent = nextConfig
								.getAttribute("launchJsonContent", ""); // $NON-NLS-1$
						String nextConfigName = nextConfig.getAttribute("name", ""); //$NON-NLS-1$

						// With stored launchJsonContent, only that JSON's program is compared and
						// configs[index] is never read, so the result is the same for every entry.
						// Example: a program resolving to /ws/app/src/main.js matches a script
						// located at /ws/app/src/main.js.
						if (!"".equals(nextCodeContent)) {
							LaunchConfiguration codeLaunchConfig = new LaunchConfiguration(
									(JsonObject) JsonUtil.fromJson(nextCodeContent, JsonElement.class));

							String program = codeLaunchConfig.getProgram();
							program = resolveWorkspaceRootVariable(program, project);
							if (program.equals(resource.getLocation().toFile().getAbsolutePath())) {
								if (launchJsonProject == null) {
									return true;
								}
								return launchJsonProject.equals(programFile.getProject());
							} else {
								return false;
							}
						} else {
							// Without stored content, the launch-file entry needs the
							// configuration's name and a program that resolves to the script's
							// absolute path.
							String program = configs[index].getProgram();
							program = resolveWorkspaceRootVariable(program, project);

							if (configs[index].getName().equals(nextConfigName) && program
									.equals(resource.getLocation().toFile().getAbsolutePath())) {
								if (launchJsonProject == null) {
									return true;
								}
								return launchJsonProject.equals(programFile.getProject());
							}
							return false;
						}

					} catch (Throwable e) {
						// Any failure, such as JSON that is not an object, counts as no match
						// instead of aborting the search.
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

	@Override
	public void contributePropertiesToLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfig) {
		// do nothing
	}

	@Override
	public void processLaunchConfiguration(LaunchConfiguration configuration, IFile programFile) {
		// Program and cwd are written relative to the script's project, and cwd is the script's
		// folder.
		configuration.setProgram(appendWorkspaceRootVariable(resource.getLocation().toFile().getAbsolutePath(),
				resource.getProject()));

		configuration.setCwd(appendWorkspaceRootVariable(
				resource.getLocation().toFile().getParentFile().getAbsolutePath(), resource.getProject()));

		// Arguments and environment are copied only when present; the source-map flag is always
		// written, and it is false when the old configuration had none.
		if (args != null) {
			configuration.setArgs(args);
		}

		if (envVars != null) {
			configuration.setEnvVars(envVars);
		}

		configuration.setSourceMap(isSourceMapEnabled);
	}

	@Override
	public String getConfigurationName(IFile programFile) {
		// Example: an old configuration named Server yields CodeMix - Server. migrate must have
		// set configuration first.
		return new StringBuilder("CodeMix - ").append(configuration.getName()).toString(); //$NON-NLS-1$
	}

	@Override
	public IProject getProject(IFile programFile) {
		// Returns the migrated script's project; programFile is ignored.
		return project;
	}

	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * getFileForLocation gives null outside the workspace, so the exception that follows is logged
	 * and null is returned. findLaunchConfiguration treats that null as no project check.
	 */
	private IProject getLaunchJsonProject(File launchJsonFile) {
		try {
			IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
			IPath launchJsonPath = new Path(launchJsonFile.getAbsolutePath());
			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
			return file.getProject();

		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Example: project at /ws/app and path /ws/app/src/main.js give
	 * ${workspaceFolder}/src/main.js, and the project folder itself gives ${workspaceFolder}/.
	 */
	protected String appendWorkspaceRootVariable(String path, IProject project) {
		IPath targetLocation = new Path(path);

		IPath location = project.getLocation();

		IPath relativeLocation = targetLocation.makeRelativeTo(location);
		return MessageFormat.format("{0}/{1}", "${workspaceFolder}", //$NON-NLS-1$ //$NON-NLS-2$
				relativeLocation);
	}

}

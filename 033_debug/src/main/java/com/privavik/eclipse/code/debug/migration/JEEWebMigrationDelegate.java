/*
 * Migrates a launch configuration that records a JEE project name and initial URL into a Chrome
 * debug launch, passing itself to NodeScriptLaunchShortcut.doLaunch as the launch configuration
 * processor. migrate must run first. It stores the source configuration, the URL and the matching
 * open project in fields that getConfigurationName, getProject, findLaunchConfiguration and
 * processLaunchConfiguration read. findLaunchConfiguration reuses an existing launch of the given
 * type whose name prefix and URL match. processLaunchConfiguration sets only the URL on a new
 * launch.
 */
package com.privavik.eclipse.code.debug.migration;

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

public class JEEWebMigrationDelegate implements IWebLaunchMigrationDelegate {
	/**
	 * Attribute keys read from the configuration being migrated.
	 */
	public static final String ATTR_PROJECT_NAME = "jee.projectName"; //$NON-NLS-1$
	public static final String ATTR_INITIAL_URL = "jee.initialUrl"; //$NON-NLS-1$

	/**
	 * Set by migrate; getConfigurationName dereferences it, so that method must not be called
	 * before migrate.
	 */
	private ILaunchConfiguration configuration;
	
	private String initialUrl;
	/**
	 * Open workspace project whose name equals the stored project name; it keeps any earlier value
	 * when no project matches.
	 */
	private IProject project;

	@Override
	public void migrate(final ILaunchConfiguration configuration)
			throws Exception {
		this.configuration = configuration;
		
		initialUrl = configuration.getAttribute(ATTR_INITIAL_URL, ""); //$NON-NLS-1$
		String projectName = configuration.getAttribute(ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
	
		// Only open projects are searched, and the name must match exactly, including case.
		for (IProject nextProj : getProjects()) {
			if (nextProj.getName().equals(projectName)) {
				project = nextProj;
				break;
			}
		}
		
		// Launches only with a non-empty URL and a found project; I/O and core failures during the
		// launch are logged, not rethrown.
		if (!"".equals(initialUrl) && project != null) { //$NON-NLS-1$
			try {
				new NodeScriptLaunchShortcut().doLaunch(null, "debug", project, //$NON-NLS-1$
						CodeMixDebugType.CHROME, this);
			} catch (IOException | CoreException e) {
				CodeDebug.getDefault().log(e);
			}
		} 
	}

	@Override
	public ILaunchConfiguration findLaunchConfiguration(final IFile programFile,
			final IProject project, final IFile launchConfigurationFile, final CodeMixDebugType type)
			throws CoreException, IOException {
        // Every existing configuration of the requested type is tried in order, and the first one
        // that matches an entry read from launchConfigurationFile is returned, or null when none
        // does.
        ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault()
				.getLaunchManager()
				.getLaunchConfigurations(
						DebugPlugin
								.getDefault()
								.getLaunchManager()
								.getLaunchConfigurationType(type.getId()));

		if (launchConfigurations == null)
			return null;

		// launchConfigurationFile must be non-null and have a location. If it yields no entries,
		// null is returned even when launch configurations of the type exist.
		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab
				.readLaunchConfigurationsFromFile(launchConfigurationFile
						.getLocation().toFile());
		
		ILaunchConfiguration targetLaunchConfig = null;
		LaunchConfiguration[] configs = configurations == null ? null
				: configurations.getConfigurations();
		if (configs != null && configs.length > 0) {
			for (ILaunchConfiguration nextConfig : launchConfigurations) { 
				// When the candidate carries launchJsonContent, the predicate's result is the same
				// for every index, so that stored content alone decides the match.
				OptionalInt foundIndex = IntStream.range(0, configs.length).filter(index -> {
					try {
						IProject launchJsonProject = null;
						// If launchJsonPath names an existing file, the workspace project holding
						// it must equal the project found by migrate; otherwise the project check
						// is skipped.
						String launchJsonLocation = nextConfig.getAttribute("launchJsonPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
						if (launchJsonLocation != null && !"".equals(launchJsonLocation)) { //$NON-NLS-1$
							File launchJsonFile = Paths.get(launchJsonLocation).toFile();
							if (launchJsonFile != null && launchJsonFile.exists()) {
								launchJsonProject = getLaunchJsonProject(launchJsonFile);
							}
						}
						
						String nextCodeContent = nextConfig.getAttribute("launchJsonContent", ""); //$NON-NLS-1$ //$NON-NLS-2$
						// For a migrated configuration named Site this is CodeMix - Site, so the
						// required name prefix becomes CodeMix - CodeMix - Site.
						String nextConfigName = getConfigurationName(null);
						
						if (!"".equals(nextCodeContent)) { //$NON-NLS-1$
							LaunchConfiguration codeLaunchConfig = new LaunchConfiguration((JsonObject) JsonUtil.fromJson(nextCodeContent, JsonElement.class));
							String name = codeLaunchConfig.getName();
							String webRoot = codeLaunchConfig.getUrl();
							// A match needs the name prefix and a URL exactly equal to initialUrl.
							boolean candidate = name != null && name.startsWith(MessageFormat.format("CodeMix - {0}", nextConfigName)) && webRoot != null && webRoot.equals(initialUrl); //$NON-NLS-1$
							if (candidate) {
								// consider launch json version
								if (launchJsonProject == null)
									return true;
								return launchJsonProject.equals(getProject(programFile));
							} else {
								return false;
							}
						}						
						
						// Without stored content, the file entry at this index is tested by the
						// same rule.
						String name = configs[index].getName();
						String webRoot = configs[index].getUrl();
						boolean candidate = name != null && name.startsWith(MessageFormat.format("CodeMix - {0}", nextConfigName)) && webRoot != null && webRoot.equals(initialUrl); //$NON-NLS-1$ 
						if (!candidate) {
							return false;
						} else {
							// consider conf version 
							if (launchJsonProject == null)
								return true;
							return launchJsonProject.equals(getProject(programFile));
						}
					} catch (Throwable e) { 
					}
					// Reached after any error while reading attributes or parsing JSON above,
					// which counts as no match.
					return false;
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
	public void contributePropertiesToLaunchConfiguration(
			final ILaunchConfigurationWorkingCopy launchConfig) {
		// nothing
	}

	@Override
	public void processLaunchConfiguration(final LaunchConfiguration config,
			final IFile programFile) {
		// The URL is copied as is, with no conversion of file: URLs into workspace paths.
		config.setUrl(initialUrl);
	}

	@Override
	public String getConfigurationName(final IFile programFile) {
		// Ignores programFile and puts CodeMix - in front of the migrated configuration's name.
		return new StringBuilder("CodeMix - ").append(configuration.getName()).toString();
	}

	@Override
	public IProject getProject(final IFile programFile) {
		// Returns the project found by migrate, whatever programFile is.
		return project;
	}

	@Override
	public boolean shouldLaunch() {
		return false;
	}
	
	/**
	 * Maps a file system file to its workspace project; a location outside the workspace yields no
	 * file, and the resulting exception is logged and null returned.
	 */
	protected IProject getLaunchJsonProject(final File launchJsonFile) {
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
	 * Keeps only open projects, and turns a null array from the workspace into an empty one.
	 */
	private IProject[] getProjects() {
		IProject[] projects = getWorkspaceRoot().getProjects();
		return projects == null ? new IProject[0] : IntStream.range(0, projects.length)
				.filter(index -> projects[index].isOpen())
				.mapToObj(index -> projects[index])
				.toArray(IProject[]::new);
	}
	
	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	@Override
	public boolean openEditor() {
		return false;
	}

}

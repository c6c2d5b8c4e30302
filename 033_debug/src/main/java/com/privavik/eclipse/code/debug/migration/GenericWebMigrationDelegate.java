/*
 * Migrates an older web launch configuration whose IsMapped attribute is true into a Chrome debug
 * launch, by handing itself to NodeScriptLaunchShortcut.doLaunch as the launch configuration
 * processor. migrate must run first. It stores the source configuration, its initial URL and the
 * project of its deployed resource in fields that getConfigurationName, getProject,
 * findLaunchConfiguration and processLaunchConfiguration then read. findLaunchConfiguration looks
 * for an existing launch of the given type that already has the same name prefix and URL.
 * processLaunchConfiguration fills a new launch with either the URL or, for a file: URL, a
 * ${workspaceFolder}-relative file path.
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
import java.net.URI;
import java.nio.file.Paths;
import java.text.MessageFormat;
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
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class GenericWebMigrationDelegate implements IWebLaunchMigrationDelegate {

	/**
	 * Placeholder that appendWorkspaceRootVariable puts in front of project-relative paths.
	 */
	protected static final String WORKSPACE_FOLDER = "${workspaceFolder}"; //$NON-NLS-1$

	/**
	 * Attribute names read from the configuration being migrated: the page URL, the workspace path
	 * of the deployed resource used when no resource is mapped, and the flag that gates migration.
	 */
	public static final String INITIAL_URL = "InitialURL"; //$NON-NLS-1$
	public static final String DEPLOYED_PATH = "DeployedPath"; //$NON-NLS-1$
	public static final String DO_MAPPING = "IsMapped"; //$NON-NLS-1$

	/**
	 * The configuration passed to the latest migrate call; getConfigurationName dereferences it,
	 * so calling that before migrate throws a NullPointerException.
	 */
	private ILaunchConfiguration configuration;
	/**
	 * First mapped resource of the configuration, or else the workspace member found at its
	 * DeployedPath; null when neither exists.
	 */
	private IResource deployedResource; 
	
	private String initialUrl;
	/**
	 * Project of the deployed resource, returned by getProject and used as the base for relative
	 * paths in appendWorkspaceRootVariable.
	 */
	private IProject project;

	@Override
	public void migrate(final ILaunchConfiguration configuration) throws Exception {
		this.configuration = configuration;
		
		// Configurations without the mapping flag are left alone, and the other fields keep
		// whatever values they held before.
		boolean isMapped = 
				configuration.getAttribute(DO_MAPPING, false);
		if (!isMapped) { 
			return;
		}
		
		IResource[] mappedResources = configuration.getMappedResources();
		deployedResource = mappedResources != null && mappedResources.length > 0 ? mappedResources[0] : null;
		
		// findMember resolves the path against the workspace root and gives null when nothing is
		// there, which ends the migration below.
		if (deployedResource == null) {
			String deployedPath = configuration.getAttribute(DEPLOYED_PATH, ""); //$NON-NLS-1$
			deployedResource = ResourcesPlugin.getWorkspace().getRoot().findMember(deployedPath);
		}
		
		initialUrl = configuration.getAttribute(INITIAL_URL, ""); //$NON-NLS-1$
		
		// Both a URL and a resource are required; without either, no launch is attempted.
		if ("".equals(initialUrl) || deployedResource == null) //$NON-NLS-1$
			return;
		
		project = deployedResource.getProject();
		
		try {
			// Passes this delegate as the processor, so the launch depends on the fields set
			// above; I/O and core failures are logged instead of reaching the caller.
			new NodeScriptLaunchShortcut().doLaunch(null, "debug", project, //$NON-NLS-1$
					CodeMixDebugType.CHROME, this);
		} catch (IOException | CoreException e) {
			CodeDebug.getDefault().log(e);
		}
    }

	@Override
	public ILaunchConfiguration findLaunchConfiguration(final IFile programFile,
			final IProject project, final IFile launchConfigurationFile, final CodeMixDebugType type)
			throws CoreException, IOException {
        // Every existing launch configuration of the requested type is checked in order against
        // the entries read from launchConfigurationFile, and the first match is returned, or null
        // when none matches.
        ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault()
				.getLaunchManager()
				.getLaunchConfigurations(
						DebugPlugin
								.getDefault()
								.getLaunchManager()
								.getLaunchConfigurationType(type.getId()));

		if (launchConfigurations == null)
			return null;

		// launchConfigurationFile must be non-null and have a location. When it yields no entries
		// the loop is skipped and null is returned, even if launch configurations of the type
		// exist.
		LaunchConfigurations configurations = AbstractLaunchConfigurationSettingsTab
				.readLaunchConfigurationsFromFile(launchConfigurationFile
						.getLocation().toFile());
		
		ILaunchConfiguration targetLaunchConfig = null;
		LaunchConfiguration[] configs = configurations == null ? null
				: configurations.getConfigurations();
		if (configs != null && configs.length > 0) {
			for (ILaunchConfiguration nextConfig : launchConfigurations) {
				// The predicate runs once per file entry, but when the candidate carries
				// launchJsonContent its result does not depend on the index, so that stored
				// content alone decides the match.
				OptionalInt foundIndex = IntStream.range(0, configs.length).filter(index -> {
					try {
						IProject launchJsonProject = null;
						// When launchJsonPath names an existing file, a match also needs the
						// workspace project holding it to equal the project found by migrate;
						// otherwise the project check is skipped.
						String launchJsonLocation = nextConfig.getAttribute("launchJsonPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
						if (launchJsonLocation != null && !"".equals(launchJsonLocation)) { //$NON-NLS-1$
							File launchJsonFile = Paths.get(launchJsonLocation).toFile();
							if (launchJsonFile != null && launchJsonFile.exists()) {
								launchJsonProject = getLaunchJsonProject(launchJsonFile);
							}
						}
						
						String nextCodeContent = nextConfig.getAttribute("launchJsonContent", ""); //$NON-NLS-1$ //$NON-NLS-2$
						// The required prefix is built from this name: for a migrated
						// configuration named Site, getConfigurationName gives CodeMix - Site and
						// the prefix becomes CodeMix - CodeMix - Site.
						String nextConfigName = getConfigurationName(null);
						
						if (!"".equals(nextCodeContent)) { //$NON-NLS-1$
							LaunchConfiguration codeLaunchConfig = new LaunchConfiguration((JsonObject) JsonUtil.fromJson(nextCodeContent, JsonElement.class));
							String name = codeLaunchConfig.getName();
							String webRoot = codeLaunchConfig.getUrl();
							// A match needs both that name prefix and a URL exactly equal to
							// initialUrl.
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
						// same name and URL rule.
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
					// which counts as no match for this entry.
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
		// The local project comes from programFile, but the relative path below is computed
		// against the project field set by migrate.
		IProject project = programFile.getProject(); 
		IPath projUrlPath = project != null ? project.getLocation() : null;
		
		boolean fileURL = false;
		File file = null;
		try {
			// A URL that fails to parse leaves fileURL false, and a file URL that File rejects
			// leaves file null; either way the plain URL branch runs.
			URI uri = URIUtil.fromString(initialUrl);
			fileURL = "file".equals(uri.getScheme()); //$NON-NLS-1$
			file = new File(uri);
		} catch (Throwable e) { 
		}
		// For example, initialUrl file:/ws/p/web/index.html with the project at /ws/p clears url
		// and webRoot and sets file to ${workspaceFolder}/web/index.html.
		if (fileURL && file != null) {
			config.setUrl(null);
			config.setWebRoot(null);
			config.setFile(appendWorkspaceRootVariable(file.getAbsolutePath()));
		} else {
			config.setUrl(initialUrl);
		}
	}


	/**
	 * Expresses path relative to the migrated project's location behind the ${workspaceFolder}
	 * placeholder; project must have been set by migrate.
	 */
	private String appendWorkspaceRootVariable(String path) {
		IPath targetLocation = new Path(path);
		IPath location = project.getLocation();
		IPath relativeLocation = targetLocation.makeRelativeTo(location);
		return MessageFormat.format("{0}/{1}", WORKSPACE_FOLDER, relativeLocation); //$NON-NLS-1$
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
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

	@Override
	public String getConfigurationName(final IFile programFile) {
		return new StringBuilder("CodeMix - ").append(configuration.getName()).toString();
	}

	@Override
	public IProject getProject(final IFile programFile) {
		return project;
	}

	@Override
	public boolean shouldLaunch() { // by default do not launch
		return false;
	}

	public boolean openEditor() {
		return false;
	}	
}

/*
 * Supplies a launch configuration tab group with no tabs whose apply step writes launch.json text
 * carried in the working copy's attributes to disk. createTabs first asks CodeUIUtil to start its
 * engine if necessary, and initializeFrom keeps the configuration so getLaunchJsonFile can later
 * read its "launchJsonPath". On apply, an optional removal of a named entry from another
 * launch.json is saved first. Once that save's future completes, the "launchJsonContents" text is
 * written on the display thread to the .vscode/launch.json of the project that holds the current
 * launch.json.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.core.engine.model.LaunchConfigurations;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.LaunchConfigurationsWriter;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Paths;
import java.util.OptionalInt;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Display;

public class CodeLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * Set by initializeFrom; getLaunchJsonFile and getLaunchJsonProject read it, so performApply
	 * relies on initializeFrom having run.
	 */
	private ILaunchConfiguration configuration;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug
	 * .ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		CodeUIUtil.startCodeMixEngineIfNecessary();
		// An empty array, so the dialog shows no tabs for this type.
		setTabs(new ILaunchConfigurationTab[] {});
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		this.configuration = configuration;
		super.initializeFrom(configuration);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Replaces the inherited apply entirely; super.performApply is not called.
		saveLaunchConfigurations(configuration);
	}

	private void saveLaunchConfigurations(ILaunchConfigurationWorkingCopy configuration) {
		try {
			// A missing "launchJsonContents" attribute, seen as the sentinel "none", skips the
			// whole save, including any removal.
			String contets = configuration.getAttribute("launchJsonContents", "none");
			if ("none".equals(contets)) {
				return;
			}
			CompletableFuture<Void> future = CompletableFuture.completedFuture(null);
			String removeFromJsonPath = configuration.getAttribute("removeLaunchJsonPath", "none");
			// The name uses its own sentinel "n_o_n_e"; removal happens only when both the path
			// and the name hold real values, e.g. a path without a name skips removal but still
			// writes the new contents.
			String removeLaunchConfigName = configuration.getAttribute("removeLaunchConfigName", "n_o_n_e");
			if (!"none".equals(removeFromJsonPath) && !"n_o_n_e".equals(removeLaunchConfigName)) {
				File removeFromFile = new File(removeFromJsonPath);
				if (removeFromFile.exists()) {
					FileReader fileReader = new FileReader(removeFromFile);
					LaunchConfigurations configs = null;
					try {
						// Parses the whole file into a JsonElement wrapped by
						// LaunchConfigurations; the reader is closed even if parsing throws.
						configs = new LaunchConfigurations(JsonUtil.GSON.fromJson(fileReader, JsonElement.class));
					} finally {
						fileReader.close();
					}
					if (configs != null) {
						LaunchConfiguration[] configurations = configs.getConfigurations();
						if (configurations != null && configurations.length > 0) {
							// Takes the first entry whose original name equals the requested name;
							// later duplicates are left in place.
							OptionalInt foundIndex = IntStream.range(0, configurations.length)
									.filter(i -> configurations[i].getOriginalName().equals(removeLaunchConfigName))
									.findFirst();
							if (foundIndex.isPresent()) {
								LaunchConfiguration target = configurations[foundIndex.getAsInt()];
								LaunchConfigurationsWriter configurationsWriter = new LaunchConfigurationsWriter(configs, target, removeFromFile);
								IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
								IPath launchJsonPath = new Path(removeFromFile.getAbsolutePath());
								// Maps the absolute file location to a workspace file so it can be
								// saved through the workspace.
								IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
								IFolder parent = (IFolder)file.getParent();
								// Creates the missing parent folder before the save writes into
								// it.
								if (!parent.exists()) {
									parent.create(true, true, new NullProgressMonitor());
								}
								// Resets both removal attributes so a later apply of the same
								// working copy does not repeat the removal.
								configuration.setAttribute("removeLaunchJsonPath", "none");
								configuration.setAttribute("removeLaunchConfigName", "n_o_n_e");
								String removeContents = configurationsWriter.removeConfiguration();
								// The main write below waits for this save; when no removal
								// happens, the completed future lets it run at once.
								future = LaunchConfigSaveUtil.saveLaunchConfigContents(removeContents, file, true);
							}
						}
					}
				}
			}
			// Runs after the removal save on another thread, then hops to the display thread
			// through asyncExec for the resource work.
			future.thenRunAsync(() -> {
				Display.getDefault().asyncExec(() -> {
					try {
						// The target project comes from "launchJsonPath", not from the removal
						// file, so an entry can leave one file and land in another.
						IFolder folder = getLaunchJsonProject().getFolder(".vscode");
						if (!folder.exists()) {
							folder.create(true, true, new NullProgressMonitor());
						}
						IFile launchJson = folder.getFile("launch.json");
						LaunchConfigSaveUtil.saveLaunchConfigContents(contets, launchJson, true);
					} catch (Exception e) {
						// performApply has long returned by now, so failures here are only logged.
						CodeDebug.getDefault().log(e);
					}
				});
			});
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
	}

	protected File getLaunchJsonFile() throws CoreException {
		String launchJsonLocation = configuration.getAttribute("launchJsonPath", "");
		return Paths.get(launchJsonLocation).toFile();
	}

	protected IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	protected IProject getLaunchJsonProject() {
		try {
			IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
			// If the location lies outside the workspace, getFileForLocation gives null, the call
			// below throws, and the catch logs it and returns null.
			IPath launchJsonPath = new Path(getLaunchJsonFile().getAbsolutePath());
			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
			return file.getProject();
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
			return null;
		}
	}

}

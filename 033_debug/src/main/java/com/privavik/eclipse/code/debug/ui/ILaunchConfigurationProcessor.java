/*
 * Contract for the launch-configuration handling of one debug type. It covers finding an existing
 * configuration from a file, project, launch.json file and debug type, adding properties to a
 * working copy and adjusting a LaunchConfiguration for a selected file. It also derives a name and
 * project from a script file and reports the launch and editor-opening flags.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public interface ILaunchConfigurationProcessor {

	/**
	 * The lookup can fail with a CoreException or an IOException.
	 */
	public ILaunchConfiguration findLaunchConfiguration(IFile dir, IProject project, IFile launchJsonFile,
			CodeMixDebugType codeMixDebugType) throws CoreException, IOException;

	public void contributePropertiesToLaunchConfiguration(ILaunchConfigurationWorkingCopy workingCopy);

	public void processLaunchConfiguration(LaunchConfiguration config, IFile selectedFile);

	public String getConfigurationName(IFile scriptFile);

	public IProject getProject(IFile scriptFile);

	public boolean shouldLaunch();

	public boolean openEditor();

}

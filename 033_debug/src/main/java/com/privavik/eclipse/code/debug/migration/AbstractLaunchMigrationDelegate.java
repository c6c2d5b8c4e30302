package com.privavik.eclipse.code.debug.migration;

import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.ILaunchConfigurationProcessor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;

public abstract class AbstractLaunchMigrationDelegate implements
		ILaunchConfigurationProcessor, IMigrateLaunchTypeDelegate {

	protected static final String WORKSPACE_FOLDER = "${workspaceFolder}"; //$NON-NLS-1$

	protected ILaunchConfigurationType getLaunchConfigurationType(
			CodeMixDebugType type) {
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(type.getId());
	}
	
	/**
	 * Returns "" for a null path. A path containing "${workspaceFolder}" has that variable (and a following slash) removed
	 * and is resolved against the project location, so project must be non-null then. For example,
	 * "${workspaceFolder}/web/a.html" with the project at /ws/p gives /ws/p/web/a.html in OS form.
	 * Any other path is returned unchanged.
	 */
	protected String resolveWorkspaceRootVariable(String path, IProject project) {
		if (path == null) {
			return ""; //$NON-NLS-1$
		}
		if (path.contains(WORKSPACE_FOLDER)) {
			IPath location = project.getLocation();
			String relativePath = path.replace(WORKSPACE_FOLDER + "/", "").replace(WORKSPACE_FOLDER, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return location.append(new Path(relativePath)).makeAbsolute().toOSString();
		} else {
			return path;
		}
	}

	@Override
	public boolean shouldLaunch() { // by default do not launch
		return false;
	}
	
	public boolean openEditor() {
		return false;
	}
}

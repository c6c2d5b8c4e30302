/*
 * Callback that receives the project whose build status has changed.
 */
package com.privavik.eclipse.code.ui.tasks;

import org.eclipse.core.resources.IProject;

public interface IBuildTaskListener {
	public void buildStatusChanged(IProject project);
}

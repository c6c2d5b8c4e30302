package com.privavik.eclipse.migration.core.project;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A project migration step (a migration element of the projectMigrations extension point): it is
 * made for one project and performs its change on it.
 */
public abstract class AbstractProjectMigrationDelegate {

	/** The project the step migrates. */
	protected IMigratingProject project;

	public void setProject(IMigratingProject project) {
		this.project = project;
	}

	public abstract void perform(SubMonitor monitor) throws CoreException;
}

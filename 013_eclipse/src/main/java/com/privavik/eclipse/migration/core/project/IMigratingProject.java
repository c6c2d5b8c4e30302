package com.privavik.eclipse.migration.core.project;

import org.eclipse.core.resources.IProject;

/**
 * A project under migration, as its migration steps see it.
 */
public interface IMigratingProject {

	IProject getProject();
}

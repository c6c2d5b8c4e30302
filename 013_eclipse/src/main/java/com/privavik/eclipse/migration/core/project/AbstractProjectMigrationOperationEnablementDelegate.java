package com.privavik.eclipse.migration.core.project;

/**
 * Decides whether a project migration step applies to a project (the enablement class of a
 * migration element, with the element's params).
 */
public abstract class AbstractProjectMigrationOperationEnablementDelegate {

	public abstract boolean isApplicable(IMigratingProject project, String params);
}

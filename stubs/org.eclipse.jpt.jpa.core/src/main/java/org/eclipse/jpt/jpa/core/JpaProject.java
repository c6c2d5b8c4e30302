// Stand-in for the JPA tools' JPA project (org.eclipse.jpt.jpa.core, not on Maven Central): only the members the parts
// call. The JPA model of a project with the JPA facet: its platform and its database connection settings.
package org.eclipse.jpt.jpa.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.jpt.jpa.db.ConnectionProfile;

public interface JpaProject {

	IProject getProject();

	JpaPlatform getJpaPlatform();

	/** The connection profile set for the project, or null. */
	ConnectionProfile getConnectionProfile();

	/** The default catalog of the connection, or null. */
	String getDefaultCatalog();

	/** The default schema of the connection, or null. */
	String getDefaultSchema();

	/**
	 * A project's handle on its JPA project, got as the project's adapter. The JPA project is built in the
	 * background, so getValue can wait for it; null when the project is no JPA project.
	 */
	interface Reference {
		JpaProject getValue() throws InterruptedException;
	}
}

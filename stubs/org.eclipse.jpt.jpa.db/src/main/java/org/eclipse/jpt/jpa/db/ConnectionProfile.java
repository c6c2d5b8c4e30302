// Stand-in for the JPA tools' connection profile (org.eclipse.jpt.jpa.db, not on Maven Central): only the members the
// parts call. The JPA project's view of a Data Tools connection profile.
package org.eclipse.jpt.jpa.db;

import org.eclipse.datatools.connectivity.IConnectionProfile;

public interface ConnectionProfile {

	/** The Data Tools profile this one wraps. */
	IConnectionProfile getConnectionProfile();
}

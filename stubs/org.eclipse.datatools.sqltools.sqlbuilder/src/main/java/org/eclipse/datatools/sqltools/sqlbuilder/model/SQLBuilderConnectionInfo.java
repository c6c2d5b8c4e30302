// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the connection profile a builder works against.
package org.eclipse.datatools.sqltools.sqlbuilder.model;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Database;

public class SQLBuilderConnectionInfo {

	private final IConnectionProfile profile;

	public SQLBuilderConnectionInfo(IConnectionProfile profile) {
		this.profile = profile;
	}

	public IConnectionProfile getConnectionProfile() {
		return profile;
	}

	public Database getDatabase() {
		return null;
	}

	public boolean isConnected() {
		return false;
	}
}

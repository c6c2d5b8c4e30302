// Stand-in for the Data Tools SQL model connection info (org.eclipse.datatools.connectivity.sqm.core, not on Maven Central):
// only the members the parts call. A JDBC connection of a profile and the database model read from it (its name,
// product and version from the connection's metadata).
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Database;

public class ConnectionInfoImpl {

	private final IConnectionProfile profile;
	private final Class<?> factoryClass;
	private final Connection connection;
	private Database database;

	public ConnectionInfoImpl(IConnectionProfile profile, Class<?> factoryClass, Connection connection, boolean shared) {
		this.profile = profile;
		this.factoryClass = factoryClass;
		this.connection = connection;
	}

	public IConnectionProfile getConnectionProfile() {
		return profile;
	}

	public Class<?> getFactoryClass() {
		return factoryClass;
	}

	public Connection getSharedConnection() {
		return connection;
	}

	/** The database behind the connection; read once from its metadata. */
	public Database getSharedDatabase() {
		if (database == null) {
			database = new Database();
			try {
				DatabaseMetaData md = connection.getMetaData();
				database.setVendor(md.getDatabaseProductName());
				database.setVersion(md.getDatabaseProductVersion());
				database.setName(connection.getCatalog() != null ? connection.getCatalog() : md.getUserName());
			} catch (Exception e) {
				// an unreadable connection leaves the names empty
			}
		}
		return database;
	}
}

// Stand-in for the Data Tools SQL model connection factory (org.eclipse.datatools.connectivity.sqm.core, not on Maven Central):
// only the members the parts call. Opens a JDBC connection from a profile's URL, user and password properties.
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

import java.sql.DriverManager;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionFactory;
import org.eclipse.datatools.connectivity.IConnectionProfile;

public class ConnectionFactory implements IConnectionFactory {

	public IConnection createConnection(IConnectionProfile profile) {
		return createConnection(profile, profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.username"), //$NON-NLS-1$
				profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.password")); //$NON-NLS-1$
	}

	public IConnection createConnection(final IConnectionProfile profile, String uid, String pwd) {
		java.sql.Connection c = null;
		Throwable error = null;
		try {
			c = DriverManager.getConnection(profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.URL"), uid, pwd); //$NON-NLS-1$
		} catch (Exception e) {
			error = e;
		}
		final java.sql.Connection connection = c;
		final Throwable connectError = error;
		return new IConnection() {
			public Object getRawConnection() {
				return connection;
			}

			public void close() {
				try {
					if (connection != null)
						connection.close();
				} catch (java.sql.SQLException e) {
					// already closed
				}
			}

			public Throwable getConnectException() {
				return connectError;
			}

			public IConnectionProfile getConnectionProfile() {
				return profile;
			}
		};
	}
}

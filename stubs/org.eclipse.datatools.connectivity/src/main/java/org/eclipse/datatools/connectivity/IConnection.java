// Stand-in for the Data Tools connectivity connection (org.eclipse.datatools.connectivity, not on Maven Central):
// only the members the parts call. One open connection of a profile.
package org.eclipse.datatools.connectivity;

public interface IConnection {

	/** The underlying connection object (for a database profile a java.sql.Connection), null while closed. */
	Object getRawConnection();

	void close();

	/** The error that kept the connection from opening, or null. */
	Throwable getConnectException();

	IConnectionProfile getConnectionProfile();
}

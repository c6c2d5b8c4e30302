// Stand-in for the Data Tools connectivity connection factory (org.eclipse.datatools.connectivity, not on Maven Central):
// only the members the parts call. Creates the connections of a profile.
package org.eclipse.datatools.connectivity;

public interface IConnectionFactory {

	IConnection createConnection(IConnectionProfile profile);

	IConnection createConnection(IConnectionProfile profile, String uid, String pwd);
}

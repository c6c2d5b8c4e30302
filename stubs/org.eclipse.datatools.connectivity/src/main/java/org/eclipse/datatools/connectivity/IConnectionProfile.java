// Stand-in for the Data Tools connectivity connection profile (org.eclipse.datatools.connectivity, not on Maven Central):
// only the members the parts call. A named set of connection properties that can connect and disconnect.
package org.eclipse.datatools.connectivity;

import java.util.Properties;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

public interface IConnectionProfile {

	String getName();

	/** The profile's own connection properties (URL, user name, vendor, ...). */
	Properties getBaseProperties();

	void setBaseProperties(Properties properties);

	/** Stores the properties of one extension type (for example the version information) under its id. */
	void setProperties(String type, Properties properties);

	/** Connects in a job; the listener hears when it is done. */
	void connect(IJobChangeListener listener);

	void disconnect();
}

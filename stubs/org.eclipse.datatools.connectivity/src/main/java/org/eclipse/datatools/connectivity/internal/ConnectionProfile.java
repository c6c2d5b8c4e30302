// Stand-in for the Data Tools connectivity profile implementation (org.eclipse.datatools.connectivity, not on Maven Central):
// only the members the parts call. A profile held in memory: name, description, provider, its base properties and the
// properties of each extension type; this stand-in opens no connection itself.
package org.eclipse.datatools.connectivity.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.datatools.connectivity.IConnectionProfile;

public class ConnectionProfile implements IConnectionProfile {

	private final String name;
	private final String description;
	private final String providerId;
	private final String parentProfile;
	private final boolean autoConnect;
	private final String id;
	private Properties baseProperties = new Properties();
	private final Map<String, Properties> properties = new HashMap<String, Properties>();

	public ConnectionProfile(String name, String description, String providerId, String parentProfile,
			boolean autoConnect, String id) {
		this.name = name;
		this.description = description;
		this.providerId = providerId;
		this.parentProfile = parentProfile;
		this.autoConnect = autoConnect;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getParentProfile() {
		return parentProfile;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public String getInstanceID() {
		return id;
	}

	public Properties getBaseProperties() {
		return baseProperties;
	}

	public void setBaseProperties(Properties properties) {
		baseProperties = properties;
	}

	public void setProperties(String type, Properties props) {
		properties.put(type, props);
	}

	/** The properties stored for that extension type (empty when none). */
	public Properties getProperties(String type) {
		Properties p = properties.get(type);
		return p == null ? new Properties() : p;
	}

	public void connect(IJobChangeListener listener) {
	}

	public void disconnect() {
	}
}

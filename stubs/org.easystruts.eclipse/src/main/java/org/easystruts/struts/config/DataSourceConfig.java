// Stand-in for the EasyStruts library (no registry serves it): a data-source element of a struts-config.xml (Struts 1.0-1.2;
// Struts 1.3, which Maven Central serves, has none): the key it is stored under, the DataSource class and the properties
// its set-property children give.
package org.easystruts.struts.config;

import java.util.ArrayList;
import java.util.List;

public class DataSourceConfig implements ConfigWriter {

	/** The key of the default data source (Struts' Globals.DATA_SOURCE_KEY). */
	private String key = "org.apache.struts.action.DATA_SOURCE"; //$NON-NLS-1$
	private String type = "org.apache.commons.dbcp.BasicDataSource"; //$NON-NLS-1$
	private final List<SetPropertyConfig> setProperties = new ArrayList<SetPropertyConfig>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addSetPropertyConfig(SetPropertyConfig config) {
		setProperties.add(config);
	}

	public void removeSetPropertyConfig(SetPropertyConfig config) {
		setProperties.remove(config);
	}

	/** The set-property of the property; null when there is none. */
	public SetPropertyConfig findSetPropertyConfig(String property) {
		for (SetPropertyConfig config : setProperties)
			if (config.getProperty().equals(property))
				return config;
		return null;
	}

	/** The set-properties, in their order. */
	public SetPropertyConfig[] findSetPropertyConfigs() {
		return setProperties.toArray(new SetPropertyConfig[setProperties.size()]);
	}

	public String getStrutsKeyValue() {
		return getKey();
	}
}

// Stand-in for the EasyStruts library (no registry serves it): a plug-in of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

import java.util.ArrayList;
import java.util.List;

public class PlugInConfig extends org.apache.struts.config.PlugInConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private final List<SetPropertyConfig> setProperties = new ArrayList<SetPropertyConfig>();

	/** The plug-in's set-property children, in their order. */
	public SetPropertyConfig[] findSetPropertyConfigs() {
		return setProperties.toArray(new SetPropertyConfig[setProperties.size()]);
	}

	public void addSetPropertyConfig(SetPropertyConfig config) {
		setProperties.add(config);
	}

	public void removeSetPropertyConfigs() {
		setProperties.clear();
	}

	public String getStrutsKeyValue() {
		return getClassName();
	}
}

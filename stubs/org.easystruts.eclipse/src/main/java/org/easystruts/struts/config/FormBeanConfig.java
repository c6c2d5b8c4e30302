// Stand-in for the EasyStruts library (no registry serves it): a form bean of a struts-config.xml; the properties are
// Struts' own config class (served: org.apache.struts:struts-core).
package org.easystruts.struts.config;

public class FormBeanConfig extends org.apache.struts.config.FormBeanConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private String originalName;

	/** The name; the first name given stays the original name (the one the config file had). */
	public void setName(String name) {
		if (originalName == null)
			originalName = name;
		super.setName(name);
	}

	/** The name the form bean had when it was read (before an edit renamed it). */
	public String getOriginalName() {
		return originalName;
	}

	/** Removes all its form properties. */
	public void removeFormPropertyConfigs() {
		for (org.apache.struts.config.FormPropertyConfig property : findFormPropertyConfigs())
			removeFormPropertyConfig(property);
	}

	public String getStrutsKeyValue() {
		return getName();
	}
}

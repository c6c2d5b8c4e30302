// Stand-in for the EasyStruts library (no registry serves it): a message-resources element of a struts-config.xml; the
// properties are Struts' own config class (served: org.apache.struts:struts-core), with the className attribute.
package org.easystruts.struts.config;

public class MessageResourcesConfig extends org.apache.struts.config.MessageResourcesConfig implements ConfigWriter {

	private static final long serialVersionUID = 1L;

	private String className;

	/** The config bean class the element names; null for Struts' own. */
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getStrutsKeyValue() {
		return getKey();
	}
}

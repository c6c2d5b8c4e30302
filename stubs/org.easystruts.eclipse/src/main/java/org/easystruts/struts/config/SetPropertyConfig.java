// Stand-in for the EasyStruts library (no registry serves it): a set-property element of a struts-config.xml (a property
// that the element it stands in sets on its config bean).
package org.easystruts.struts.config;

public class SetPropertyConfig implements ConfigWriter {

	private String property;
	private String value;

	public SetPropertyConfig() {
	}

	public SetPropertyConfig(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStrutsKeyValue() {
		return getProperty();
	}
}

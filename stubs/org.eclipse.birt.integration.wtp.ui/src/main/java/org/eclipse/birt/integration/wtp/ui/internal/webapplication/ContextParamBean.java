// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): a
// context-param of web.xml.
package org.eclipse.birt.integration.wtp.ui.internal.webapplication;

public class ContextParamBean {

	private String name;
	private String value;
	private String description;

	public ContextParamBean(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

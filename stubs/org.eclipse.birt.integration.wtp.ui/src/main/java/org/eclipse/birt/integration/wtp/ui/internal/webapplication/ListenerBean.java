// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): a
// listener of web.xml.
package org.eclipse.birt.integration.wtp.ui.internal.webapplication;

public class ListenerBean {

	private String name;
	private String className;

	public ListenerBean(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}

// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): a
// servlet-mapping of web.xml (the servlet's name for a URL pattern).
package org.eclipse.birt.integration.wtp.ui.internal.webapplication;

public class ServletMappingBean {

	private String name;
	private String uri;

	public ServletMappingBean(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}
}

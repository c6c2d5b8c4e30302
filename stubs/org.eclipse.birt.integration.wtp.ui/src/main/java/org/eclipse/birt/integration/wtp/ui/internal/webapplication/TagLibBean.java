// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): a taglib
// of web.xml (its URI and location).
package org.eclipse.birt.integration.wtp.ui.internal.webapplication;

public class TagLibBean {

	private String uri;
	private String location;

	public TagLibBean(String uri, String location) {
		this.uri = uri;
		this.location = location;
	}

	public String getUri() {
		return uri;
	}

	public String getLocation() {
		return location;
	}
}

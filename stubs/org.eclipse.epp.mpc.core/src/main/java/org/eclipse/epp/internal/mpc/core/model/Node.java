// Stand-in for the marketplace client's node model (org.eclipse.epp.mpc.core, not on Maven Central):
// a marketplace entry, known by its URL.
package org.eclipse.epp.internal.mpc.core.model;

public class Node {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

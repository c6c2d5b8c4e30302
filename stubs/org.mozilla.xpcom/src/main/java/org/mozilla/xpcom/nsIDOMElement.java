// Stand-in for the XPCOM interface nsIDOMElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMElement extends nsIDOMNode {

	String getTagName();

	String getAttribute(String name);

	void setAttribute(String name, String value);

	void removeAttribute(String name);

	boolean hasAttribute(String name);
}

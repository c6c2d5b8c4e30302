// Stand-in for the XPCOM interface nsIDOMNode of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNode extends nsISupports {

	short ELEMENT_NODE = 1;

	String getNodeName();

	String getNodeValue();

	short getNodeType();

	nsIDOMNode getParentNode();

	nsIDOMNodeList getChildNodes();

	nsIDOMNode getFirstChild();

	nsIDOMNode getLastChild();

	nsIDOMNode getPreviousSibling();

	nsIDOMNode getNextSibling();

	nsIDOMNamedNodeMap getAttributes();

	nsIDOMDocument getOwnerDocument();

	nsIDOMNode insertBefore(nsIDOMNode newChild, nsIDOMNode refChild);

	nsIDOMNode replaceChild(nsIDOMNode newChild, nsIDOMNode oldChild);

	nsIDOMNode removeChild(nsIDOMNode oldChild);

	nsIDOMNode appendChild(nsIDOMNode newChild);

	boolean hasChildNodes();
}

// Stand-in for the XPCOM interface nsIDOMDocument of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMDocument extends nsIDOMNode {

	nsIDOMElement getDocumentElement();

	nsIDOMElement createElement(String tagName);

	nsIDOMText createTextNode(String data);

	nsIDOMComment createComment(String data);

	nsIDOMNodeList getElementsByTagName(String tagname);
}

// Stand-in for the XPCOM interface nsIDOMDocumentXBL of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMDocumentXBL extends nsISupports {

	nsIDOMNodeList getAnonymousNodes(nsIDOMElement element);
}

// Stand-in for the XPCOM interface nsIDOMTreeWalker of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMTreeWalker extends nsISupports {

	nsIDOMNode nextNode();

	void setCurrentNode(nsIDOMNode currentNode);
}

// Stand-in for the XPCOM interface nsIDOMDocumentTraversal of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMDocumentTraversal extends nsISupports {

	nsIDOMTreeWalker createTreeWalker(nsIDOMNode root, long whatToShow, nsIDOMNodeFilter filter, boolean entityReferenceExpansion);
}

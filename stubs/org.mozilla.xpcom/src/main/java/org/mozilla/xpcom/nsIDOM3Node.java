// Stand-in for the XPCOM interface nsIDOM3Node of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOM3Node extends nsISupports {

	boolean isEqualNode(nsIDOMNode other);
}

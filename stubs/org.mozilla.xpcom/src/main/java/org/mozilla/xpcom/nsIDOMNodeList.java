// Stand-in for the XPCOM interface nsIDOMNodeList of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNodeList extends nsISupports {

	nsIDOMNode item(long index);

	long getLength();
}

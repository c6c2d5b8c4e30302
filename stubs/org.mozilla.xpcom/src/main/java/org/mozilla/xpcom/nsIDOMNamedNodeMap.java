// Stand-in for the XPCOM interface nsIDOMNamedNodeMap of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNamedNodeMap extends nsISupports {

	nsIDOMNode item(long index);

	long getLength();
}

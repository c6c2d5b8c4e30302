// Stand-in for the XPCOM interface nsIDOMNodeFilter of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNodeFilter extends nsISupports {

	short FILTER_ACCEPT = 1;

	short FILTER_REJECT = 2;

	short FILTER_SKIP = 3;

	long SHOW_ELEMENT = 0x1L;

	short acceptNode(nsIDOMNode node);
}

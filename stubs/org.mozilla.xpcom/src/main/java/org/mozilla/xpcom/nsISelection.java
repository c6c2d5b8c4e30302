// Stand-in for the XPCOM interface nsISelection of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsISelection extends nsISupports {

	boolean getIsCollapsed();

	int getRangeCount();

	nsIDOMRange getRangeAt(int index);

	void collapse(nsIDOMNode parentNode, int offset);

	void addRange(nsIDOMRange range);

	void removeAllRanges();
}

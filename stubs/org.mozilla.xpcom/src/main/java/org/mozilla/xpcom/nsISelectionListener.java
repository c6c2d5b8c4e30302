// Stand-in for the XPCOM interface nsISelectionListener of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsISelectionListener extends nsISupports {

	void notifySelectionChanged(nsIDOMDocument doc, nsISelection sel, short reason);
}

// Stand-in for the XPCOM interface nsISelectionPrivate of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsISelectionPrivate extends nsISupports {

	void addSelectionListener(nsISelectionListener listener);

	void removeSelectionListener(nsISelectionListener listener);
}

// Stand-in for the XPCOM interface nsISelectionController of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsISelectionController extends nsISupports {

	void scrollSelectionIntoView(short type, short region, boolean isSynchronous);
}

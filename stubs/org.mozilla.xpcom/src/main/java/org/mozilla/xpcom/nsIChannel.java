// Stand-in for the XPCOM interface nsIChannel of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIChannel extends nsISupports {

	void setLoadFlags(long flags);

	nsIInputStream open();

	void setOwner(nsISupports owner);
}

// Stand-in for the XPCOM interface nsIPrefBranch of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIPrefBranch extends nsISupports {

	void setBoolPref(String name, int value);
}

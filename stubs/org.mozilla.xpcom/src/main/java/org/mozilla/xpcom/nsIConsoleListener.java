// Stand-in for the XPCOM interface nsIConsoleListener of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIConsoleListener extends nsISupports {

	void observe(nsIConsoleMessage message);
}

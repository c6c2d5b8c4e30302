// Stand-in for the XPCOM interface nsIWebBrowserFocus of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIWebBrowserFocus extends nsISupports {

	void activate();
}

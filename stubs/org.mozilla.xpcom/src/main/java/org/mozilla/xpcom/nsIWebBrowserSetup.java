// Stand-in for the XPCOM interface nsIWebBrowserSetup of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIWebBrowserSetup extends nsISupports {

	void setProperty(long id, long value);
}

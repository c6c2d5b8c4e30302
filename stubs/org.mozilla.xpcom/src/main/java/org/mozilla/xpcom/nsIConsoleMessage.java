// Stand-in for the XPCOM interface nsIConsoleMessage of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIConsoleMessage extends nsISupports {

	String getMessage();
}

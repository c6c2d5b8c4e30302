// Stand-in for the XPCOM interface nsIDOMEventListener of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMEventListener extends nsISupports {

	void handleEvent(nsIDOMEvent event);
}

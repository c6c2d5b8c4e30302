// Stand-in for the XPCOM interface nsIDOMNSEvent of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNSEvent extends nsISupports {

	nsIDOMEventTarget getOriginalTarget();
}

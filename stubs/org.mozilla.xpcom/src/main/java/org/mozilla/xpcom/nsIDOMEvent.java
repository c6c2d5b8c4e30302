// Stand-in for the XPCOM interface nsIDOMEvent of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMEvent extends nsISupports {

	String getType();

	nsIDOMEventTarget getTarget();

	nsIDOMEventTarget getCurrentTarget();

	void stopPropagation();

	void preventDefault();
}

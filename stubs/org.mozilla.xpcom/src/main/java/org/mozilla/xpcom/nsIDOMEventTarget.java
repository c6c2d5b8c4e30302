// Stand-in for the XPCOM interface nsIDOMEventTarget of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMEventTarget extends nsISupports {

	void addEventListener(String type, nsIDOMEventListener listener, boolean useCapture);

	void removeEventListener(String type, nsIDOMEventListener listener, boolean useCapture);
}

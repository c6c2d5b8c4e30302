// Stand-in for the XPCOM interface nsIDOMWindow of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMWindow extends nsISupports {

	nsIDOMDocument getDocument();

	nsISelection getSelection();

	float getTextZoom();

	void setTextZoom(float textZoom);
}

// Stand-in for the XPCOM interface nsIDOMNSHTMLElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNSHTMLElement extends nsISupports {

	int getOffsetHeight();

	void setInnerHTML(String innerHTML);
}

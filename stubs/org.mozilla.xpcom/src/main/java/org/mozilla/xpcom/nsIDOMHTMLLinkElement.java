// Stand-in for the XPCOM interface nsIDOMHTMLLinkElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMHTMLLinkElement extends nsIDOMHTMLElement {

	void setHref(String href);

	void setRel(String rel);
}

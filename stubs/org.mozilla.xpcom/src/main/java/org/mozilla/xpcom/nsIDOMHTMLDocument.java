// Stand-in for the XPCOM interface nsIDOMHTMLDocument of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMHTMLDocument extends nsIDOMDocument {

	nsIDOMHTMLElement getBody();
}

// Stand-in for the XPCOM interface nsIDOMHTMLElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMHTMLElement extends nsIDOMElement {
}

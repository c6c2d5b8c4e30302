// Stand-in for the XPCOM interface nsIDOMHTMLBaseElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMHTMLBaseElement extends nsIDOMHTMLElement {
}

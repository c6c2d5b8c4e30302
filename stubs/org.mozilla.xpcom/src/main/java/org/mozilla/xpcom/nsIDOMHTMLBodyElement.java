// Stand-in for the XPCOM interface nsIDOMHTMLBodyElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMHTMLBodyElement extends nsIDOMHTMLElement {
}

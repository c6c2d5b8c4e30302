// Stand-in for the XPCOM interface nsIDOMHTMLIFrameElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMHTMLIFrameElement extends nsIDOMHTMLElement {
}

// Stand-in for the XPCOM interface nsIDOMDocumentRange of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMDocumentRange extends nsISupports {

	nsIDOMRange createRange();
}

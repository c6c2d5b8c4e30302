// Stand-in for the XPCOM interface nsIDOMDocumentStyle of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMDocumentStyle extends nsISupports {

	nsIDOMStyleSheetList getStyleSheets();
}

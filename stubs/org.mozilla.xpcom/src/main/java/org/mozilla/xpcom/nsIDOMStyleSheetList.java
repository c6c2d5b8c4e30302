// Stand-in for the XPCOM interface nsIDOMStyleSheetList of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMStyleSheetList extends nsISupports {

	nsIDOMStyleSheet item(long index);
}

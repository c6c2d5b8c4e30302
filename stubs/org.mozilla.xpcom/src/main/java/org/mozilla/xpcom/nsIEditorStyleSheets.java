// Stand-in for the XPCOM interface nsIEditorStyleSheets of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEditorStyleSheets extends nsISupports {

	void addStyleSheet(String url);
}

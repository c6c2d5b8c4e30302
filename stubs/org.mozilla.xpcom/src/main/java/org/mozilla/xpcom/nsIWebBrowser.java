// Stand-in for the XPCOM interface nsIWebBrowser of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIWebBrowser extends nsISupports {

	nsIDOMWindow getContentDOMWindow();
}

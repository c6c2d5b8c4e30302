// Stand-in for the XPCOM interface nsIDOMNSHTMLDocument of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMNSHTMLDocument extends nsISupports {
}

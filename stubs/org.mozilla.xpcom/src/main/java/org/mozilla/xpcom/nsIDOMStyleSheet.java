// Stand-in for the XPCOM interface nsIDOMStyleSheet of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMStyleSheet extends nsISupports {
}

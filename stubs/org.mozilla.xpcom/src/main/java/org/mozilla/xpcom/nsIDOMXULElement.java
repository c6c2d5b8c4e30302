// Stand-in for the XPCOM interface nsIDOMXULElement of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMXULElement extends nsISupports {
}

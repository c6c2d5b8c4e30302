// Stand-in for the XPCOM interface nsIDOMWindowInternal of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMWindowInternal extends nsISupports {
}

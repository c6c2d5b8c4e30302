// Stand-in for the XPCOM interface nsIDOM3Document of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOM3Document extends nsISupports {
}
